/*
 * Lists received mail and lets the user open, reply to, forward, search and multi-select messages,
 * and deletes the checked ones through MailService. UpdateThread, handed out by getThread, fetches
 * pages of Mail objects and turns each into a string map row. It posts those rows and two id lists
 * to the UI thread, where they replace the shown data and the adapter is refreshed. Toggling a
 * row's checkbox writes its "isCheck" flag and calls initTool, which shows the toolbar and
 * recounts the checked mail ids from those flags; the toolbar's delete button passes the ids to
 * deleteMail. The "pending" extra restricts loading to unread mail.
 */
package com.selritia.oa_school.activity.mail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.service.mail.MailService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.ui.quick_bar.ActionItem;
import com.selritia.oa_school.util.ui.quick_bar.QuickActionBar;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The inherited list, pageData's Mail list, mailIds and id4recevieDetail are parallel: index i in
 * each refers to the same mail. Row clicks read the Mail and detail id by position, and deleteMail
 * removes the same index from all four. Any change that adds, drops or reorders rows in one of
 * them must do the same in the others.
 */
public class MailReceiveListActivity extends BaseActivity{
	public static final int TYPE_REV = 1;
	/**
	 * Created with this activity as context when the activity object is constructed; its getList
	 * and delete calls are made from the Thread subclasses below.
	 */
	MailService mailService = new MailService(this);
	/**
	 * Read from the "pending" extra; when true, UpdateThread keeps only mails whose state is "未阅读"
	 * and keeps fetching pages until number of them are loaded.
	 */
	private Boolean tag = false;
	/**
	 * From the "number" extra, 0 when absent; used only when tag is true, as the target row count
	 * and as the record count set on pageData.
	 */
	private int number = 0;
	/**
	 * Mail ids of the checked rows. initTool rebuilds it from the isCheck flags on each call,
	 * selectAll adds to it, and deleteMail rebuilds it from the rows it removes before sending the
	 * deletes.
	 */
	private List<Long> ids = new ArrayList<Long>();
	/**
	 * Per-row detail ids (Mail.getId, not getMailId) as strings; row clicks send both the whole
	 * list and the clicked row's entry to the detail screen.
	 */
	private ArrayList<String> id4recevieDetail = new ArrayList<String>();
	//闪屏个数
	private int msgNum = 0;
	private ArrayList<String> mailIds = new ArrayList<String>();
	//1：默认列表适配器，其他：搜索结果适配器
	int adapterFlag = 1;
	
	TextView contact_search_edit;
	Button contact_search_bt;
	/**
	 * Last search text as typed, not trimmed; onResume filters by it again when adapterFlag is not
	 * 1.
	 */
	String itemName;
	View include;
	/**
	 * Hidden by the buttons that moreOption wires up, once they have started MailWriteActivity.
	 */
	LinearLayout moreOptionLay;
	boolean choose = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_list_view);
		System.out.println("--------------------MailReceiveListActivity--------------------");
		ActivityOperate.getAppManager().addActivity(this);
		activity = this;
		// Runs after setContentView because initTheme looks up views of mail_list_view by id.
		initAppContext();
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Without extras tag stays false and number stays 0, so UpdateThread loads the full list.
		if (data != null) {
			tag = data.getBoolean("pending");
			number = data.getInt("number");
		}
		
		// The "newNum" count read here is decremented on row clicks and written back to the same
		// preferences file.
		prefs = getSharedPreferences("com.selritia.oa.widget.ringsetting",MODE_PRIVATE);//SharedPreferences保存信息
		editor = prefs.edit();
		msgNum = prefs.getInt("newNum", 0);

		// initData comes first; initView then attaches a ListAdapter that reads the inherited list
		// on every getView.
		initData();
		initView();
		contact_search_edit = (TextView) findViewById(R.id.contact_search_edit);
		contact_search_bt = (Button) findViewById(R.id.contact_search_bt);
		
		contact_search_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = contact_search_edit.getText().toString();
				// Only an exactly empty field is rejected. Spaces pass this check and trim to "",
				// which every title contains, so all rows are shown.
				if(title.equals("")){
					Toast.makeText(getApplication(), "请输入邮件标题.", Toast.LENGTH_SHORT).show();
				} else {
					itemName = title;
					select(title.trim());
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		handler.sendEmptyMessage(0);
		// adapterFlag chooses what is shown on return from another screen: 1 installs a fresh
		// ListAdapter over the full list, and any other value rebuilds the search result from
		// itemName. A click on an unread row in the search result sets it to 2, so returning from
		// the detail screen shows that result again.
		if(adapterFlag==1){
			adapter = new ListAdapter();
			setListAdapter(adapter);
		} else {
			setListAdapter(new ItemAdapter(itemName));
		}
		super.onResume();
	}
	
	RelativeLayout topTool;
	int num;
	TextView count;
	/**
	 * Count of successful server deletes; written by the delete thread and read only after its
	 * loop ends, inside runOnUiThread.
	 */
	private int result;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Holds the theme package's Resources; null makes initTheme fall back to this app's own
	 * resources.
	 */
	private Resources themeResources = null;// 资源主题包
	/**
	 * Package name passed to getIdentifier, so each themed drawable or color is looked up by name
	 * in that package.
	 */
	private String pkgName = "";

	/** 初始化皮肤 */
	private void initAppContext() {
		// The theme values are copied from Global before TopBar is built, because TopBar takes
		// them. A district of "四川" binds with noticeBindData, and any other district uses
		// bindData.
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川"))
		{
			topbar.noticeBindData();
		}
		else
		{
			topbar.bindData();
		}
		initTheme();
	}

	/** 初始化皮肤设置 */
	private void initTheme() {
		// getIdentifier returns 0 when a name is missing from the package, and getDrawable or
		// getColor with 0 throws Resources.NotFoundException, so the theme must supply every name
		// used below.
		if (themeResources == null)
			themeResources = getResources();
		if (themeResources != null) {
			findViewById(R.id.mail_list_view).setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier(
							"bg", Global.DRAWABLE, pkgName)));
			findViewById(R.id.mail_list_view_search_layout)
					.setBackgroundDrawable(
							themeResources.getDrawable(themeResources
									.getIdentifier("contact_search_bg",
											Global.DRAWABLE, pkgName)));
			findViewById(R.id.mail_list_view_search_edit_layout)
					.setBackgroundDrawable(
							themeResources.getDrawable(themeResources
									.getIdentifier("contact_search_edit_bg",
											Global.DRAWABLE, pkgName)));
			findViewById(R.id.contact_search_bt).setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier(
							"contact_search_bt_selector", Global.DRAWABLE,
							pkgName)));
			findViewById(R.id.mail_top_tool).setBackgroundDrawable(
					themeResources.getDrawable(themeResources.getIdentifier(
							"tool_bg", Global.DRAWABLE, pkgName)));
			((CheckBox) findViewById(R.id.mail_tool_checkbox))
					.setButtonDrawable(themeResources.getDrawable(themeResources
							.getIdentifier("unit_dep_checkbox",
									Global.DRAWABLE, pkgName)));
			((TextView) findViewById(R.id.id_all)).setTextColor(themeResources
					.getColor(themeResources.getIdentifier(
							"normal_text_color", Global.COLOR, pkgName)));
			((TextView) findViewById(R.id.id_yes)).setTextColor(themeResources
					.getColor(themeResources.getIdentifier(
							"normal_text_color", Global.COLOR, pkgName)));
			((TextView) findViewById(R.id.id_count)).setTextColor(themeResources
					.getColor(themeResources.getIdentifier(
							"light_blue", Global.COLOR, pkgName)));

			Button deleteButton = (Button) findViewById(R.id.bt_mail_delete);
			Button closeButton = (Button) findViewById(R.id.close_tool);
			deleteButton.setBackgroundDrawable(themeResources.getDrawable(themeResources
					.getIdentifier("btn_reset_selector", Global.DRAWABLE,
							pkgName)));
			closeButton.setBackgroundDrawable(themeResources.getDrawable(themeResources
					.getIdentifier("btn_reset_selector", Global.DRAWABLE,
							pkgName)));
		}
	}

	@Override
	protected void initView() {
		super.initView();
		this.moreOptionLay = (LinearLayout) findViewById(R.id.mail_more_option_lay);
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/** 初始化选择删除按钮 */
	private void initTool() {
		// Resets num and ids so the totals below come only from the current isCheck flags; calling
		// this after every toggle keeps the toolbar count and ids in step with the rows.
		num = 0;
		ids.clear();
		topTool = (RelativeLayout) findViewById(R.id.new_mail_tools);
		topTool.setVisibility(View.VISIBLE);
		count = (TextView) topTool.findViewById(R.id.id_count);
		Button deleteButton = (Button) topTool.findViewById(R.id.bt_mail_delete);
		Button closeButton = (Button) topTool.findViewById(R.id.close_tool);
		CheckBox toolbox = (CheckBox) topTool.findViewById(R.id.mail_tool_checkbox);

		if (themeResources != null) {
			topTool.setBackgroundDrawable(themeResources.getDrawable(themeResources
					.getIdentifier("tool_bg", Global.DRAWABLE, pkgName)));
			toolbox.setButtonDrawable(themeResources.getDrawable(themeResources
					.getIdentifier("mail_checkbox", Global.DRAWABLE, pkgName)));
			((TextView) findViewById(R.id.id_all))
					.setTextColor(themeResources.getColor(themeResources
							.getIdentifier("normal_text_color", Global.COLOR,
									pkgName)));
			((TextView) findViewById(R.id.id_yes))
					.setTextColor(themeResources.getColor(themeResources
							.getIdentifier("normal_text_color", Global.COLOR,
									pkgName)));
		}
		// 四川主题
		if (Global.districtName.equals("四川"))
		{
			deleteButton.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"mail_tool_cancle", Global.DRAWABLE, pkgName)));
			closeButton.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"mail_tool_summit", Global.DRAWABLE, pkgName)));
			closeButton.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("normal_text_color", Global.COLOR,
							pkgName)));
			((TextView) findViewById(R.id.id_imgbar))
					.setTextColor(themeResources.getColor(themeResources
							.getIdentifier("normal_text_color",
									Global.COLOR, pkgName)));
		}
		// 初始化选中的项
		Iterator<HashMap<String, String>> iterator = list.iterator();
		// Example: with three rows whose isCheck values are "1", "0", "1", num ends at 2 and ids
		// holds the first and third mailIds. count is set inside the loop, so with an empty list
		// it keeps its previous text.
		while (iterator.hasNext()) {
			HashMap<String, String> temp = (HashMap<String, String>) iterator.next();
			System.out.println("temp---" + temp);
			if (temp.get("isCheck").toString().equals("1")) {
				num++;
				ids.add(Long.parseLong(temp.get("mailId"))); // 将选中的ID保存
			}
			count.setText(num + "");
		}

		// These listeners are set again on every call; each setter replaces the previous listener,
		// so they do not stack.
		toolbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAll(isChecked); // 选中或取消所有
			}
		});

		// Hides the toolbar only; the isCheck flags and ids stay as they are.
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭工具条
				topTool.setVisibility(View.GONE);
			}
		});

		// Passes the field ids, the list this method has just rebuilt.
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除邮件的操作
				deleteMail(ids);
			}
		});
	}
	
	
	private void select(String title){
		// Filters by the given text without changing adapterFlag, so the next onResume shows the
		// full list again unless an unread row was opened from the result.
		setListAdapter(new ItemAdapter(title));
	}

	private void selectAll(boolean isSelectAll) {
		long id;
		// When checking, each row's id is added unless contain finds it, so rows that are already
		// checked are not added twice. For example, five rows with two already checked adds three
		// ids and the count reads 5. When unchecking, ids and every flag are cleared. adapter then
		// redraws the checkboxes from the flags.
		if (isSelectAll) {
			for (int i = 0; i < list.size(); i++) {
				id = Long.parseLong(list.get(i).get("mailId"));
				if(!contain(id)){
					ids.add(Long.parseLong(list.get(i).get("mailId"))); // 将选中的项的ID保存
					list.get(i).put("isCheck", "1"); // 选中
					map.put(i, true);
				}
				count.setText(list.size() + "");
			}
		} else {
			ids.clear();
			count.setText("0");
			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("isCheck", "0"); // 去选
				map.put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private boolean contain(long id) {
		// Linear scan of ids; because id is a primitive long, ids.get(i) is unboxed, so values are
		// compared, not Long references.
		for(int i=0;i<ids.size();i++){
			if(ids.get(i)==id)
				return true;
		}
		return false;
	}

	private void deleteMail(List<Long> ids) {
		// 删除多个邮件
		if (ids.size() == 0) {
			Toast.makeText(getApplicationContext(), "没有选择邮件", 1000).show();
		} else {
			// Checked rows are removed from the screen before the server deletes run, so rows
			// whose delete fails are gone from the view until the next reload. pageData, mailIds
			// and id4recevieDetail lose the same positions, so they stay aligned with list. The
			// ids deleted are those of these rows.
			ids.clear();
			Iterator<HashMap<String, String>> iterator = list.iterator();
			// Decrementing i after a removal keeps i equal to the current row's index in the
			// shrinking lists. Example: with rows A (checked), B and C (checked), A is removed at
			// index 0 and i comes back to 0 for B. C then sits at index 1 and is removed there.
			for (int i = 0; iterator.hasNext(); i++) {
				HashMap<String, String> temp = (HashMap<String, String>) iterator.next();
				if (temp.get("isCheck").toString().equals("1")) {
					ids.add(Long.parseLong(temp.get("mailId")));
					iterator.remove(); // 删除选中的邮件
					pageData.getList().remove(i);
					mailIds.remove(i);
					id4recevieDetail.remove(i--);
				}
			}

			count.setText("0");
			// count and result are reset before the thread starts, so the toast counts only this
			// batch.
			result = 0;
			// The thread works on a copy, so clearing or refilling ids on the UI thread while the
			// deletes run does not change which mails are sent.
			final List<Long> deleting = new ArrayList<Long>(ids);
			// Deletes run one after another off the UI thread. The toast is shown through
			// runOnUiThread because a Toast must be created on a thread with a Looper.
			new Thread() {
				public void run() {
					for (int i = 0; i < deleting.size(); i++) {
						// delete returns the number of mails deleted, so a positive value is a success.
						// For example, if 3 ids are sent and 2 calls return 1, the toast reports 2 deleted.
						if (mailService.delete(deleting.get(i)) > 0) {
							result++;
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (result == 0) {
								Toast.makeText(getApplicationContext(), "删除失败", 1000).show(); // 删除失败
							} else {
								Toast.makeText(getApplicationContext(), "成功删除" + result + "邮件", 1000).show(); // 删除成功n个邮件
								// The qualifier names the field rather than the deleteMail
								// parameter of the same name; the only caller passes the field, so
								// both are the same list. ids is left unchanged when every delete
								// failed.
								MailReceiveListActivity.this.ids.clear();
							}
						}
					});
				}
			}.start();

			// Row positions shifted after the removals, so map and bgMap are cleared and rebuilt
			// by initMap and initBgMap, and a new ListAdapter is installed. This happens at once,
			// before any server result comes back.
			map.clear();
			bgMap.clear();
			initMap();
			initBgMap();
			adapter = new ListAdapter();
			setListAdapter(adapter);
		}
	}

	protected ArrayList<Mail> getUnreadMailList(ArrayList<Mail> list) {
		// Keeps the mails whose state is exactly "未阅读", in their original order, in a new list; an
		// empty input gives an empty list.
		ArrayList<Mail> result = new ArrayList<Mail>();
		for (int i = 0; i < list.size(); i++) {
			if ("未阅读".equals(list.get(i).getState())) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	private void moreOption(final Mail item){
		// Wires the three buttons to open MailWriteActivity with the forward, reply or reply-all
		// flag and the given Mail; each click hides moreOptionLay after starting it.
		final Button transpand = (Button) findViewById(R.id.bt_mail_list_transpand);
		final Button reply = (Button)findViewById(R.id.bt_mail_list_reply);
		final Button replyAll = (Button)findViewById(R.id.bt_mail_list_reply_all);
		
		transpand.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", Global.MAIL_TRANSPOND);
				intent.putExtra("mail", item);
				startActivity(intent);
				moreOptionLay.setVisibility(8);
			}
		});
		reply.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", Global.MAIL_REPLY);
				intent.putExtra("mail", item);
				startActivity(intent);
				moreOptionLay.setVisibility(8);
			}
		});
		replyAll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", Global.MAIL_REPLY_ALL);
				intent.putExtra("mail", item);
				startActivity(intent);
				moreOptionLay.setVisibility(8);
			}
		});
	}
	
	private void moreOption2(final Mail item,View v){
		// Builds a QuickActionBar anchored at v with reply, reply-all and forward items. Each item
		// starts MailWriteActivity with the matching Global flag and the Mail.
		ActionItem action_comment = new ActionItem();
		action_comment.setTitle("回  复");
		action_comment.setIcon(getResources().getDrawable(R.drawable.mail_more_option_button_icon_reply));
		action_comment.setClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", Global.MAIL_REPLY);
				intent.putExtra("mail", item);
				startActivity(intent);
			}
		});
		ActionItem action_share = new ActionItem();
		action_share.setTitle("回复全部");
		action_share.setIcon(getResources().getDrawable(R.drawable.mail_more_option_button_icon_reply));
		action_share.setClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", Global.MAIL_REPLY_ALL);
				intent.putExtra("mail", item);
				startActivity(intent);
			}
		});
		ActionItem action_fav = new ActionItem();
		action_fav.setTitle("转  发");
		action_fav.setIcon(getResources().getDrawable(R.drawable.mail_more_option_button_icon_transpand));
		action_fav.setClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(activity, MailWriteActivity.class);
				intent.putExtra("flag", Global.MAIL_TRANSPOND);
				intent.putExtra("mail", item);
				startActivity(intent);
			}
		});
		QuickActionBar actionBar = new QuickActionBar(v);
		
		// 加入菜单项
		actionBar.addActionItem(action_comment);
		actionBar.addActionItem(action_share);
		actionBar.addActionItem(action_fav);
		actionBar.setAnimStyle(3);
		actionBar.show();
	}
	
	//搜索的adapter
	class ItemAdapter extends BaseAdapter{
		int index = 0;
		/**
		 * Holds the same map objects as list, not copies, so writes here to a row's "state" or
		 * "isCheck" are also seen through list.
		 */
		ArrayList<HashMap> itemList = new ArrayList<HashMap>();
		ArrayList<String> timeItemList = new ArrayList<String>();
		List<Mail> timeList = new ArrayList<Mail>();
		String title;
		
		/**
		 * Keeps each row of list whose title or sender name contains the text as a case-sensitive
		 * substring, in list order. The result is fixed at construction, so only a new ItemAdapter
		 * reflects later changes to which rows list holds.
		 */
		@SuppressWarnings("unchecked")
		public ItemAdapter(String title){
			this.title = title;
			for (HashMap j : list) {
				if(j.get("title").toString().contains(title)||j.get("name").toString().contains(title)){
					index++;
					itemList.add(j);
				}
				
				System.out.println("发送时间:"+j.get("time").toString());
			}
		}
		
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
				// Reuses convertView through its ViewHolder tag. A recycled row may still carry
				// another row's colors and icon, so theming is applied on every bind.
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = li.inflate(R.layout.mail_item, null);
				holder.img_state = (ImageView) convertView.findViewById(R.id.ImageView_mail);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.mail_checkbox);
				holder.text1 = (TextView) convertView.findViewById(R.id.TextView_mail_username);
				holder.text2 = (TextView) convertView.findViewById(R.id.TextView_mail_date);
				holder.text3 = (TextView) convertView.findViewById(R.id.TextView_mail_title);
				holder.chooseMore = (LinearLayout) convertView.findViewById(R.id.mail_list_choose_more);
				holder.aLinearLayout = (LinearLayout) convertView.findViewById(R.id.mail_item_body);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.checkBox.setButtonDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"unit_dep_checkbox", Global.DRAWABLE, pkgName)));
			holder.text1.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("light_blue", Global.COLOR, pkgName)));
			holder.text2.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("date_text_color", Global.COLOR, pkgName)));
			holder.aLinearLayout.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"list_view_bg_selector", Global.DRAWABLE, pkgName)));

			String tmpState = (String) itemList.get(position).get("state");
			if (tmpState != null && "已阅读".equals(tmpState))
			{
				holder.text3.setTextColor(themeResources.getColor(themeResources
						.getIdentifier("normal_text_color", Global.COLOR,
								pkgName)));
				holder.img_state
						.setBackgroundDrawable(themeResources.getDrawable(themeResources
								.getIdentifier("message_read", Global.DRAWABLE,
										pkgName)));
			}
			else if (tmpState != null && "未阅读".equals(tmpState))
			{
				holder.text3.setTextColor(themeResources.getColor(themeResources
						.getIdentifier("unread_text_color", Global.COLOR,
								pkgName)));
				holder.img_state
						.setBackgroundDrawable(themeResources.getDrawable(themeResources
								.getIdentifier("message_unread", Global.DRAWABLE,
										pkgName)));
			}
			holder.text1.setText(itemList.get(position).get("name").toString());
			holder.text2.setText(itemList.get(position).get("time").toString());
			holder.text3.setText(itemList.get(position).get("title").toString());
			// The checkbox shows the row's isCheck flag, which initTool and deleteMail act on.
			holder.checkBox.setChecked("1".equals(itemList.get(position).get("isCheck")));
			
			holder.aLinearLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// position indexes itemList (the search result); the row's place in the full
					// list indexes pageData and id4recevieDetail.
					final int index = list.indexOf(itemList.get(position));
					// Reads the Mail from pageData at the row's full-list index, which works only
					// while pageData stays aligned with list.
					Mail item = (Mail) pageData.getList().get(index);
					// Opening an unread mail marks its row "已阅读" locally, in the result and in
					// every list row with the same mailId, before the detail screen starts.
					if ("未阅读".equals(item.getState()))
					{
						//新建一个条目视图并设置已读图标
						ImageView hImageView = (ImageView) LayoutInflater.from(getApplication())
			        			.inflate(R.layout.mail_item, null).findViewById(R.id.ImageView_mail);
						hImageView.setBackgroundResource(R.drawable.message_read);
			        	//在已点击的对象的Map中重置为已阅读状态
						itemList.get(position).put("state", "已阅读");
			        	//遍历mail总对象集合，同样将点击的对象状态重置为已阅读
			        	for(int i=0; i<list.size(); i++){
			        		String mailid = (String) list.get(i).get("mailId");
			        		if(String.valueOf(item.getMailId()).equals(mailid)){
			        			list.get(i).put("state", "已阅读");
			        		}
			        	}
			        	// adapterFlag 2 makes onResume rebuild the search result from itemName
			        	// when the user comes back.
			        	adapterFlag = 2;
			        	// adapter is the ListAdapter field, not this ItemAdapter; this search view
			        	// is redrawn when onResume replaces its adapter.
			        	adapter.notifyDataSetChanged();
					}
					
					// The stored "newNum" count is decremented on every click, including clicks on
					// mails that are already read, but not below zero.
					if (msgNum > 0) {
						msgNum--;//闪屏个数减一
					}
					// commit writes synchronously, so the stored count is updated before the
					// detail screen starts.
					editor.putInt("newNum", msgNum);
					editor.commit();
					
					Log.d("ddd", "id4recevieDetailID:"+id4recevieDetail.get(index));
					// This adapter always opens MailReceiveDetailTab. Unlike ListAdapter, it does
					// not choose the screen by district and sends no "backlog" extra.
					Intent intent = new Intent();
					intent.putExtra("whereComeWith", 0);//判断是从哪里点进的
					intent.putStringArrayListExtra("mail_ids", mailIds);//传递全部邮件id
					intent.putStringArrayListExtra("id4receiveDetail", id4recevieDetail);//传递各邮件的详情id
					intent.putExtra("id4receiveDetailId", id4recevieDetail.get(index));
					intent.putExtra("mail", item);
					intent.putExtra("where", 0);
					intent.setClass(MailReceiveListActivity.this.activity, MailReceiveDetailTab.class);
					startActivity(intent);
				}
			});

			holder.chooseMore.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});

			holder.chooseMore.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// v is the chooseMore layout and findViewById searches only its subtree, so
					// the row's checkbox must sit inside mail_list_choose_more.
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.mail_checkbox);
					checkBox.toggle();
					// map and list are indexed by position in the full list, so the row's place in
					// the full list is looked up from the filtered result.
					final int fullIndex = list.indexOf(itemList.get(position));
					map.put(fullIndex, checkBox.isChecked());
					// 包含到删除的清点中
					if (checkBox.isChecked()) {
						list.get(fullIndex).put("isCheck", "1"); // 标记为选中
						bgMap.put(fullIndex, 0);
						initTool();
					} else {
						list.get(fullIndex).put("isCheck", "0"); // 去选
						bgMap.put(fullIndex, 0);
						initTool();
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Shows every row of list. position indexes list, pageData's Mail list, mailIds and
	 * id4recevieDetail alike.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = li.inflate(R.layout.mail_item, null);
				holder.img_state = (ImageView) convertView.findViewById(R.id.ImageView_mail);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.mail_checkbox);
				holder.text1 = (TextView) convertView.findViewById(R.id.TextView_mail_username);
				holder.text2 = (TextView) convertView.findViewById(R.id.TextView_mail_date);
				holder.text3 = (TextView) convertView.findViewById(R.id.TextView_mail_title);
				holder.moreOptionButton = (Button) convertView.findViewById(R.id.mail_more_option);				
				holder.chooseMore = (LinearLayout) convertView.findViewById(R.id.mail_list_choose_more);
				holder.aLinearLayout = (LinearLayout) convertView.findViewById(R.id.mail_item_body);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.checkBox.setButtonDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"mail_checkbox", Global.DRAWABLE, pkgName)));
			// The sender color is reset to gray on every bind, so a recycled row that showed an
			// unread mail in blue does not keep that color.
			holder.text1.setTextColor(Color.parseColor("#808080"));
			holder.text2.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("date_text_color", Global.COLOR, pkgName)));
			holder.aLinearLayout.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"list_view_bg_selector", Global.DRAWABLE, pkgName)));
			
			String tmpState = (String) list.get(position).get("state");
			
			if(tmpState!=null && "已阅读".equals(tmpState)){
				holder.text3.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
				holder.img_state.setBackgroundDrawable(themeResources
						.getDrawable(themeResources.getIdentifier(
								"message_read", Global.DRAWABLE, pkgName)));
				// For "四川" the read icon is hidden rather than shown.
				if (Global.districtName.equals("四川"))
				{
					holder.img_state.setVisibility(View.INVISIBLE);
				}
			}else if(tmpState!=null && "未阅读".equals(tmpState)){
				holder.text1.setTextColor(Color.parseColor("#0066FF"));
				holder.text2.setTextColor(Color.parseColor("#0066FF"));
				holder.text3.setTextColor(Color.parseColor("#0066FF"));
				holder.img_state.setBackgroundDrawable(themeResources
						.getDrawable(themeResources.getIdentifier(
								"message_unread", Global.DRAWABLE, pkgName)));
			}
			
			holder.text1.setText((String) list.get(position).get("name"));
			holder.text2.setText((String) list.get(position).get("time"));
			holder.text3.setText((String) list.get(position).get("title"));
			// The checkbox is set from the row's isCheck flag on every bind, so recycled rows do
			// not show stale checks.
			holder.checkBox.setChecked("1".equals(list.get(position).get("isCheck")));
			
			holder.aLinearLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Mail item = (Mail) pageData.getList().get(position);
					if ("未阅读".equals(item.getState()))
					{
						// Only the local row state changes here; notifyDataSetChanged then redraws
						// the row as read.
						list.get(position).put("state", "已阅读");
						adapter.notifyDataSetChanged();
					}
					
					if (msgNum > 0) {
						msgNum--;//闪屏个数减一
					}
					editor.putInt("newNum", msgNum);
					editor.commit();
					
					Intent intent = new Intent();
					Log.d("ddd", "id4recevieDetailID:"+id4recevieDetail.get(position));
					intent.putExtra("whereComeWith", 0);//判断是从哪里点进的
					intent.putStringArrayListExtra("mail_ids", mailIds);//传递全部邮件id
					intent.putExtra("mail", item);
					intent.putExtra("where", 0);
					intent.putExtra("backlog", false);
					intent.putStringArrayListExtra("id4receiveDetail", id4recevieDetail);//传递各邮件的详情id
					intent.putExtra("id4receiveDetailId", id4recevieDetail.get(position));
					//四川地区使用单独的详情页
					if (Global.districtName.equals("四川"))
					{
						// "四川" opens MailDetailActivity; every other district uses
						// MailReceiveDetailTab.
						intent.setClass(MailReceiveListActivity.this.activity, MailDetailActivity.class);
					}
					else
					{
						intent.setClass(MailReceiveListActivity.this.activity, MailReceiveDetailTab.class);
					}
					startActivity(intent);
				}
			});
			
			holder.moreOptionButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The Mail is stored in App.mailItem and the stored value is passed on, so the
					// application object holds the last Mail chosen for reply or forward.
					Mail item = (Mail) pageData.getList().get(position);
					((App)getApplication()).mailItem = item;
					moreOption2(((App)getApplication()).mailItem,v);
				}
			});
			
			holder.chooseMore.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Same toggle as onListItemClick: writes map and the row's isCheck flag and
					// resets its bgMap entry to 0, then initTool recounts.
					CheckBox checkBox = (CheckBox) v.findViewById(R.id.mail_checkbox);
					checkBox.toggle();
					map.put(position, checkBox.isChecked());
					// 包含到删除的清点中
					if (checkBox.isChecked()) {
						list.get(position).put("isCheck", "1"); // 标记为选中
						bgMap.put(position, 0);
						initTool();
					} else {
						list.get(position).put("isCheck", "0"); // 去选
						bgMap.put(position, 0);
						initTool();
					}
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * Caches a row's views in the row's tag. moreOptionButton is set only by ListAdapter, so it is
	 * null in holders built by ItemAdapter.
	 */
	protected static class ViewHolder {
		public ImageView img_state;
		public CheckBox checkBox;
		public Button moreOptionButton;
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public LinearLayout chooseMore;
		public LinearLayout aLinearLayout;
	}
	class UpdateThread extends Thread {
		public void run() {
			// Appends the page at pageNum from MailService to pageData before the rows are built.
			pageData.addPageData(mailService.getList(Global.pageSize,
					pageNum, 1));
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			final ArrayList<String> newMailIds = new ArrayList<String>();
			final ArrayList<String> newId4recevieDetail = new ArrayList<String>();
			
			if (pageData != null) {
				// In pending mode, only unread mails are kept from what is loaded. The following
				// pages are then fetched, advancing pageNum, and their unread mails added until
				// number is reached or getList returns null.
				if (tag) {
					pageData.setList(getUnreadMailList(pageData.getList()));
					PageData tmp = mailService.getList(Global.pageSize,++pageNum,1);
					// Example: with number 5 and pages holding 3 and then 4 unread mails, the
					// result is 7 rows; the list is not cut back to 5.
					while (pageData.getList().size() < number && tmp != null) {
						pageData.getList().addAll(
								getUnreadMailList(tmp.getList()));
						tmp = mailService.getList(
								Global.pageSize, ++pageNum,1);
					}
					// The record count is set to number, whatever the row count turns out to be.
					pageData.setRecordCount(number);
				}
				// Rows and both id lists are first built in locals; list itself is changed only in
				// the Runnable posted below.
				for (int i = 0; i < pageData.getList().size(); i++) {

					Mail mail = (Mail) pageData.getList().get(i);
					HashMap<String, String> mailMap = new HashMap<String, String>();
					mailMap.put("mailId", mail.getMailId() + "");
					mailMap.put("name", mail.getSenderName());
					
					mailMap.put("title", mail.getTitle());
					mailMap.put("time", mail.getSendTime());
					mailMap.put("state", mail.getState());
					// Every row starts unchecked, so a reload clears earlier selections from the
					// rows.
					mailMap.put("isCheck", "0");
					mailMap.put("content",mail.getContent());
					rows.add(mailMap);
					
					// mailIds and id4recevieDetail are rebuilt with list, so their indexes match
					// list positions.
					newMailIds.add(mail.getMailId()+"");//将每个对象的邮件id保存在此动态的String型数组里面
					newId4recevieDetail.add(mail.getId()+"");
				}
				// ListView needs its adapter data changed on the UI thread and followed by
				// notifyDataSetChanged. list and both id lists are swapped inside one Runnable, so
				// they stay aligned between UI events.
				handler.post(new Runnable() {
					public void run() {
						list.clear();
						list.addAll(rows);
						mailIds.clear();
						mailIds.addAll(newMailIds);
						id4recevieDetail.clear();
						id4recevieDetail.addAll(newId4recevieDetail);
						adapter.notifyDataSetChanged();
					}
				});
				handler.sendEmptyMessage(0);
			}
			Util.dismissDialogProgress();
		}
	}
	@Override
	protected Thread getThread() {
		// A new UpdateThread is returned on each call because a Thread object can be started only
		// once.
		return new UpdateThread();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Toggles the checkbox in the clicked row's view and mirrors it in map and the row's
		// isCheck flag. It then resets the row's bgMap entry to 0 and calls initTool, which shows
		// the toolbar and recounts.
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.mail_checkbox);
		checkBox.toggle();
		map.put(position, checkBox.isChecked());
		// 包含到删除的清点中
		if (checkBox.isChecked()) {
			list.get(position).put("isCheck", "1"); // 标记为选中
			bgMap.put(position, 0);
			initTool();
		} else {
			list.get(position).put("isCheck", "0"); // 去选
			bgMap.put(position, 0);
			initTool();
		}
	}

}
