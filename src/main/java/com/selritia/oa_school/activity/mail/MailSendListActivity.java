/*
 * Shows the user's sent mail as a checkable list and deletes the checked mails. UpdateThread asks
 * MailService for a page of TYPE_SEND mail and adds it to pageData. It turns every Mail in
 * pageData into a row map, then on the main thread replaces list, mailIds and id4recevieDetail,
 * which keep the same order as pageData's list. Tapping a row toggles its isCheck flag and
 * rebuilds the tool bar through initTool, whose delete button hands the checked ids to deleteMail.
 * Tapping a row body opens a detail screen with that mail and both id lists.
 */
package com.selritia.oa_school.activity.mail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.service.mail.MailService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MailSendListActivity extends BaseActivity {

	/**
	 * Type code passed to MailService.getList each time UpdateThread loads a page.
	 */
	public static final int TYPE_SEND = 0;

	MailService mailService = new MailService(this);

	/**
	 * Mail ids of checked rows: initTool recounts them from scratch, selectAll adds to them, and
	 * deleteMail refills them from the rows it removes.
	 */
	private List<Long> ids = new ArrayList<Long>();

	/**
	 * Mail ids as strings, one per row in the same order as list; the detail screen receives the
	 * whole list as mail_ids.
	 */
	private ArrayList<String> mailIds = new ArrayList<String>();

	/**
	 * Theme resources and package name used by every getIdentifier lookup below; initAppContext
	 * copies them from Global.
	 */
	private Resources themeResources = null;
	private String pkgName = "";
	/**
	 * Number of checked rows, counted by initTool and shown in count.
	 */
	int num;
	TextView count;
	RelativeLayout topTool;
	/**
	 * Each mail's getId value as a string, in the same order as list; the detail screen gets the
	 * whole list plus the entry at the tapped position.
	 */
	private ArrayList<String> id4recevieDetail = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before setContentView, because Android rejects window
		// features once content has been set.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mail_list_view);

		ActivityOperate.getAppManager().addActivity(this);

		activity = this;

		// 得到主题包资源
		initAppContext();
		// initAppContext runs before initView, so themeResources is set before the adapter's
		// getView reads it.
		initView();
		initData();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// The 四川 district uses the notice binding of the top bar; every other district uses the
		// plain one.
		if (Global.districtName.equals("四川")) {
			topbar.noticeBindData();
		} else {
			topbar.bindData();
		}
		initTheme();
	}

	private void initTheme() {
		// Global.themeResources may be null; the app's own resources are used then, while pkgName
		// keeps the value copied from Global.
		if (themeResources == null) {
			themeResources = this.getResources();
		}
		((View) MailSendListActivity.this.findViewById(R.id.mail_list_view))
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("bg", Global.DRAWABLE, pkgName)));

		((View) MailSendListActivity.this
				.findViewById(R.id.mail_list_view_search_layout))
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("contact_search_bg", Global.DRAWABLE, pkgName)));

		((View) MailSendListActivity.this
				.findViewById(R.id.mail_list_view_search_layout))
				.setVisibility(View.GONE);
		((View) MailSendListActivity.this
				.findViewById(R.id.mail_list_view_search_edit_layout))
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("contact_search_edit_bg", Global.DRAWABLE,
								pkgName)));

		((View) MailSendListActivity.this
				.findViewById(R.id.contact_search_bt))
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("contact_search_bt_selector", Global.DRAWABLE,
								pkgName)));

		((View) MailSendListActivity.this.findViewById(R.id.mail_top_tool))
				.setBackgroundDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("tool_bg", Global.DRAWABLE, pkgName)));

		((CheckBox) MailSendListActivity.this
				.findViewById(R.id.mail_tool_checkbox))
				.setButtonDrawable(themeResources.getDrawable(themeResources
						.getIdentifier("mail_checkbox", Global.DRAWABLE, pkgName)));

		((TextView) MailSendListActivity.this.findViewById(R.id.id_all)).setTextColor(themeResources.getColor(
				themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));

		((TextView) MailSendListActivity.this.findViewById(R.id.id_yes)).setTextColor(themeResources.getColor(
				themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		((TextView) MailSendListActivity.this.findViewById(R.id.id_count)).setTextColor(themeResources.getColor(
				themeResources.getIdentifier("light_blue", Global.COLOR, pkgName)));
		// 按钮背景
		Button dele = (Button) MailSendListActivity.this
				.findViewById(R.id.bt_mail_delete);
		Button close = (Button) MailSendListActivity.this
				.findViewById(R.id.close_tool);
		dele.setBackgroundDrawable(themeResources.getDrawable(
				themeResources.getIdentifier("btn_reset_selector",
						Global.DRAWABLE, pkgName)));
		close.setBackgroundDrawable(themeResources.getDrawable(themeResources
				.getIdentifier("btn_reset_selector", Global.DRAWABLE,
						pkgName)));
		// In the 四川 district both buttons get other backgrounds, replacing the ones just set, and
		// the close button and id_imgbar get the normal text color.
		if (Global.districtName.equals("四川")) {
			dele.setBackgroundDrawable(themeResources.getDrawable(
					themeResources.getIdentifier("mail_tool_cancle",
							Global.DRAWABLE, pkgName)));
			close.setBackgroundDrawable(themeResources.getDrawable(
					themeResources.getIdentifier("mail_tool_summit",
							Global.DRAWABLE, pkgName)));
			close.setTextColor(themeResources.getColor(themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
			((TextView) MailSendListActivity.this.findViewById(R.id.id_imgbar)).setTextColor(themeResources.getColor(
					themeResources.getIdentifier("normal_text_color", Global.COLOR, pkgName)));
		}
	}

	@Override
	protected void onResume() {
		// Sends message 0 to the handler each time the screen comes back to the front.
		handler.sendEmptyMessage(0);
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	private void initTool() {
		// The selection is rebuilt from scratch: num and ids are reset, then recounted from each
		// row's isCheck flag. Example: rows flagged 1, 0, 1 give num 2, with ids holding the first
		// and third mailId.
		num = 0;
		ids.clear();
		topTool = (RelativeLayout) this.findViewById(R.id.new_mail_tools);

		topTool.setVisibility(View.VISIBLE);
		count = (TextView) topTool.findViewById(R.id.id_count);

		Button dele = (Button) topTool.findViewById(R.id.bt_mail_delete);
		Button close = (Button) topTool.findViewById(R.id.close_tool);
		CheckBox toolbox = (CheckBox) topTool
				.findViewById(R.id.mail_tool_checkbox);

		// 背景
		topTool.setBackgroundDrawable(themeResources.getDrawable(themeResources
				.getIdentifier("tool_bg", Global.DRAWABLE, pkgName)));

		for (HashMap<String, String> temp : list) {
			if (temp.get("isCheck").toString().equals("1")) {
				num++;
				ids.add(Long.parseLong(temp.get("mailId")));
			}
			// Set on every pass, so it ends showing the final num; with no rows the text is left
			// as it was.
			count.setText("" + num);
		}
		// The listeners are set again on each call, and each call replaces the listener set by the
		// one before.
		toolbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAll(isChecked);

			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the bar; the rows' isCheck flags and ids stay as they are.
				topTool.setVisibility(View.GONE);
			}
		});
		dele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ids field is passed in, and deleteMail clears it and refills it from the
				// rows it removes.
				deleteMail(ids);
			}
		});
	}

	/**
	 * Checking marks every row and adds each id not already in ids, and count shows list.size().
	 * Unchecking clears ids and every flag. Either way the adapter redraws.
	 */
	private void selectAll(boolean isSelectAll) {
		if (isSelectAll) {
			for (int i = 0; i < list.size(); i++) {
				long id = Long.parseLong(list.get(i).get("mailId"));

				if (!contain(id)) {
					ids.add(id);
					list.get(i).put("isCheck", "1");
					map.put(i, true);
				}
				count.setText("" + list.size());

			}
		} else {
			ids.clear();
			count.setText("0");

			for (int i = 0; i < list.size(); i++) {
				list.get(i).put("isCheck", "0");
				map.put(i, false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear scan; each Long element is unboxed, so this compares values, not references.
	 */
	private boolean contain(long id) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i) == id)
				return true;
		}
		return false;
	}

	private int result;

	private void deleteMail(List<Long> ids) {

		// Checked rows leave the visible list before the service calls run, and they leave it
		// whatever each call returns. pageData, mailIds and id4recevieDetail lose the same
		// positions, so they stay aligned with list. The ids deleted are those of these rows.
		ids.clear();
		Iterator iter = list.iterator();
		for (int i = 0; iter.hasNext(); i++) {
			HashMap<String, String> temp = (HashMap<String, String>) iter
					.next();
			if (temp.get("isCheck").toString().equals("1")) {
				ids.add(Long.parseLong(temp.get("mailId")));
				iter.remove();
				// Index i follows the iterator's position in list, so the same row is removed from
				// pageData's list and mailIds.
				pageData.getList().remove(i);
				mailIds.remove(i);
				// The decrement makes the next row, which has shifted down, reuse this index.
				// Example: rows A, B, C with A and B checked. A goes at i=0, and i becomes -1,
				// then 0. B, now at 0, goes at index 0 too. C stays at 0.
				id4recevieDetail.remove(i--);
			}
		}
		count.setText("0");
		result = 0;
		// result counts the ids whose delete call deleted a mail. The toast reports that number,
		// and the failure text appears only when it is 0. The calls run on a worker thread.
		final List<Long> deleting = new ArrayList<Long>(ids);
		new Thread() {
			public void run() {
				for (int i = 0; i < deleting.size(); i++) {
					// A delete call that returns more than 0 counts as one deleted mail.
					if (mailService.delete(deleting.get(i)) > 0)
						result++;
				}
				// The toast is shown on the main thread once every delete call has returned.
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == 0)
							Toast.makeText(getApplicationContext(), "删除失败", 1000).show();
						else
							Toast.makeText(getApplicationContext(), "成功删除" + result + "邮件", 1000)
									.show();
					}
				});
			}
		}.start();
		// This runs without waiting for the worker thread. The maps are cleared, initMap and
		// initBgMap run, and a fresh adapter is set so the list redraws without the removed rows.
		map.clear();
		bgMap.clear();
		initMap();
		initBgMap();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The toggled state is stored in map at this position and in the row's isCheck flag.
		// Either branch then calls initTool, which recounts the selection and shows the tool bar.
		CheckBox ch = (CheckBox) v.findViewById(R.id.mail_checkbox);
		ch.toggle();
		map.put(position, ch.isChecked());
		if (ch.isChecked()) {
			list.get(position).put("isCheck", "1");
			initTool();
		} else {
			list.get(position).put("isCheck", "0");
			initTool();
		}
	}

	@Override
	protected Thread getThread() {
		// Supplies a new UpdateThread as this screen's loading thread.
		return new UpdateThread();
	};

	/**
	 * Adapter over list; getItem and getItemId both return the position itself.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// A recycled row keeps its ViewHolder as the view's tag, so findViewById runs only
			// when a row is first inflated.
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.mail_item, null);
				holder.img_state = (ImageView) v
						.findViewById(R.id.ImageView_mail);
				holder.checkBox = (CheckBox) v
						.findViewById(R.id.mail_checkbox);
				holder.text1 = (TextView) v
						.findViewById(R.id.TextView_mail_username);
				holder.text2 = (TextView) v
						.findViewById(R.id.TextView_mail_date);
				holder.text3 = (TextView) v
						.findViewById(R.id.TextView_mail_title);
				holder.aLinearLayout = (LinearLayout) v
						.findViewById(R.id.mail_item_body);
				holder.moreOption = (Button) v
						.findViewById(R.id.mail_more_option);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// Styling is applied again on every bind because rows are reused. A row whose state is
			// neither 已阅读 nor 未阅读 keeps the gray name and theme date color set here, but its icon
			// and title color stay as the previous row left them.
			holder.checkBox.setButtonDrawable(themeResources.getDrawable(themeResources.getIdentifier("mail_checkbox", Global.DRAWABLE, pkgName)));
			holder.moreOption.setVisibility(View.GONE);// 更多选项按钮
			holder.text1.setTextColor(Color.parseColor("#808080"));//收件人：灰色
			holder.text2.setTextColor(themeResources.getColor(themeResources
					.getIdentifier("date_text_color", Global.COLOR, pkgName)));//日期文字颜色
			
			holder.aLinearLayout.setBackgroundDrawable(themeResources
					.getDrawable(themeResources.getIdentifier(
							"list_view_bg_selector", Global.DRAWABLE, pkgName)));
			// 设置邮件的状态标识为已阅读或未阅读
			String tmpState = list.get(position).get("state");
			if (tmpState != null && tmpState.equals("已阅读")) {
				holder.text3.setTextColor(themeResources.getColor(
						themeResources.getIdentifier("normal_text_color",
								Global.COLOR, pkgName)));
				holder.img_state.setBackgroundDrawable(themeResources
						.getDrawable(themeResources.getIdentifier(
								"message_read", Global.DRAWABLE, pkgName)));
				if (Global.districtName.equals("四川"))
					holder.img_state.setVisibility(ImageView.INVISIBLE);
			} else if (tmpState != null && tmpState.equals("未阅读")) {
				holder.text1.setTextColor(Color.parseColor("#0066FF"));//未阅读：收件人、发送时间、邮件标题颜色为蓝色
				holder.text2.setTextColor(Color.parseColor("#0066FF"));
				holder.text3.setTextColor(Color.parseColor("#0066FF"));
				holder.img_state.setBackgroundDrawable(themeResources
						.getDrawable(themeResources.getIdentifier(
								"message_unread", Global.DRAWABLE, pkgName)));
			}

			holder.text1.setText(list.get(position).get("name"));//收件人
			holder.text2.setText(list.get(position).get("time"));//发送邮件的时间
			holder.text3.setText(list.get(position).get("title"));//邮件标题
			// The checkbox shows the row's isCheck flag, which initTool and deleteMail act on.
			holder.checkBox.setChecked("1".equals(list.get(position).get("isCheck")));

			holder.aLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures position, so pageData's list, mailIds and
					// id4recevieDetail must still line up with list at this index when the tap
					// arrives.
					Mail item_detail = (Mail) pageData.getList().get(position);
					Intent intent = new Intent();
					intent.putStringArrayListExtra("mail_ids", mailIds);
					intent.putExtra("mail", item_detail);
					intent.putExtra("where", 1);
					intent.putExtra("backlog", false);
					intent.putStringArrayListExtra("id4receiveDetail",
							id4recevieDetail);
					intent.putExtra("id4receiveDetailId",
							id4recevieDetail.get(position));
					// The 四川 district opens MailDetailActivity; every other district opens
					// MailReceiveDetailTab.
					if (Global.districtName.equals("四川")) {
						intent.setClass(activity, MailDetailActivity.class);
					} else {
						intent.setClass(activity, MailReceiveDetailTab.class);
					}
					startActivity(intent);
				}
			});
			return v;
		}
	}

	/**
	 * Row views kept in the row's tag, so a reused row can be filled again without looking them
	 * up.
	 */
	protected static class ViewHolder {
		public ImageView img_state;
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public LinearLayout aLinearLayout;
		public CheckBox checkBox;
		public Button moreOption;
	}

	class UpdateThread extends Thread {
		public void run() {
			// The rows and their ids are built in new lists and replace the old ones on the main
			// thread. pageData collects each requested page through addPageData.
			final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			final ArrayList<String> newMailIds = new ArrayList<String>();
			final ArrayList<String> newId4recevieDetail = new ArrayList<String>();
			// pageNum chooses the page fetched. The rows below are built from pageData's whole
			// list, not just the new page.
			pageData.addPageData(mailService.getList(Global.pageSize, pageNum,
					TYPE_SEND));
			if (pageData != null) {
				for (int i = 0; i < pageData.getList().size(); i++) {
					Mail mail = (Mail) pageData.getList().get(i);

					// This local map hides the activity's map field inside the loop.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mailId", "" + mail.getMailId());
					map.put("name", mail.getReceiverList());
					map.put("title", mail.getTitle());
					map.put("time", mail.getSendTime());
					map.put("state", mail.getState());
					// Every row starts unchecked, so a reload drops any earlier selection.
					map.put("isCheck", "0");
					map.put("content", mail.getContent());
					rows.add(map);
					newMailIds.add("" + mail.getMailId());
					newId4recevieDetail.add("" + mail.getId());
				}
				handler.post(new Runnable() {
					@Override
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
			// Runs whether or not pageData was null, so the progress dialog is dismissed after
			// every load attempt.
			Util.dismissDialogProgress();
		}
	}

}
