/*
 * Shows a pageable list of parent contacts (Patriarch) and lets the user pick several, or one when
 * flag is FLAG_SINGLE, filtered by type, user state and a group chosen in ClassGroupTreeActivity.
 * Startup loads the type list on a worker thread, and handler message 0 fills the type spinner.
 * Picking a type builds the state spinner, and picking a state clears the rows and fetches the
 * first page from PatriarchContactService on another worker thread. Rows reach the main thread
 * through the handler, and more pages load on scroll-to-bottom or select-all. The static
 * patriarchList and the Variable fields carry rows, group and selection between screens, and
 * submit writes the selection to Variable.patriarchList and finishes.
 */
package com.selritia.oa_school.activity.patriarchContact;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.patriarchContact.Patriarch;
import com.selritia.oa_school.datamodel.patriarchContact.Type;
import com.selritia.oa_school.service.patriarchContact.PatriarchContactService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表
 */
public class PatriarchContactActivity extends ListActivity implements
		OnClickListener {
	/**
	 * These values go into flag: FLAG_MULTI toggles each tapped row, while FLAG_SINGLE keeps one
	 * selected row and replaces the selection on each tap.
	 */
	public static final int FLAG_MULTI = 0, FLAG_SINGLE = 1;

	/**
	 * Each row map must hold both the Patriarch under "patriarch" and a Boolean under
	 * "isSelected", since getView casts and unboxes both; being static, the list outlives this
	 * activity until a reload or initUser clears it.
	 */
	private static List<HashMap<String, Object>> patriarchList = new ArrayList<HashMap<String, Object>>();
	private PatriarchAdapter adapter;
	private CheckBox chooseAllCb;
	private Button summit;
	private RelativeLayout groupSpLayout;
	private Spinner userStateSpinner;
	private Activity activity = this;
	private EditText et_userList;
	private LinearLayout chooseAllLay;
	// 标志：0为多选，1为单选
	int flag = FLAG_MULTI;
	private Spinner typeSpinner;
	/**
	 * Last fetched page; its record count, compared with the patriarchList size, decides whether
	 * select-all or scrolling must fetch another page.
	 */
	private PageData pageData = new PageData();
	/**
	 * Page to request next; reset to Global.pageNum whenever the filter changes and incremented
	 * before each further page.
	 */
	private int pageNum = Global.pageNum;
	PatriarchContactService pcService = new PatriarchContactService();
	/**
	 * The state spinner position minus one becomes userState, so the first entry gives -1 and "未知"
	 * gives 0.
	 */
	private String[] userStateStrings = { "用户类型", "未知", "付费", "一般体验", "特殊体验" };
	private boolean chooseAllUser;
	public static final int OPTION_PHONE = 0, OPTION_ID = 1;
	/**
	 * Contacts are matched by id in contain and remove; the Tmp list mirrors adds and removals
	 * made by tapping in multi mode.
	 */
	private List<Patriarch> selectedPatriarchList = new ArrayList<Patriarch>(),
			selectedPatriarchListTmp = new ArrayList<Patriarch>();
	private TextView groupText;

	/**
	 * Worker threads send these codes: 0 once types are loaded, 1 after a page, 11 to repeat
	 * select-all after a page, and 10000 when a page came back empty.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initTypeSpinner();
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 11:
				// Re-running chooseAllUser here lets select-all keep fetching until every record
				// is loaded before it marks rows.
				chooseAllUser(chooseAllUser);
				break;
			case 10000:
				Utils.showToast(activity, "没有联系人,请选择其他");
				break;
			default:
				break;
			}
		};
	};

	private List<Type> typeList = new ArrayList<Type>();
	private String[] typeString = null;
	private long groupId = 0;
	/**
	 * userState -1 matches the first state spinner entry; showNextGroupPhoneList is passed
	 * unchanged to the service.
	 */
	private int typeId = 1, userState = -1, showNextGroupPhoneList = 3;
	private String name = "", phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.patriarch_contact_lay);
		TopBar topBar = new TopBar(this);
		topBar.bindData();
		// initView must come first because initData writes into et_userList.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// Shows the group name kept in Variable.groupName whenever it is not empty.
		if (!Variable.groupName.equals("")) {
			groupText.setText(Variable.groupName);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared group lets the next opening of this screen start without one.
		Variable.groupId = 0;
		Variable.groupName = "";
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 is the group picker started from groupSpLayout; resultCode and data are
		// ignored, the group comes from Variable.groupId, and paging restarts from the first page.
		if (requestCode == 100) {
			groupId = Variable.groupId;
			patriarchList.clear();
			pageNum = Global.pageNum;
			getPatriarchList();
		}
	}

	private void initData() {
		if (Variable.patriarchList.size() != 0) {
			// Assigns the same list object, so later adds and clears in this screen also change
			// Variable.patriarchList.
			selectedPatriarchList = Variable.patriarchList;
			et_userList.setText(Utils
					.listToPatriarchNameString(selectedPatriarchList));
		}
		// getType's worker thread dismisses this dialog.
		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		getType();
	}

	private void initView() {
		typeSpinner = (Spinner) findViewById(R.id.user_type_sp);
		userStateSpinner = (Spinner) findViewById(R.id.user_state_sp);
		groupSpLayout = (RelativeLayout) findViewById(R.id.group_sp_lay);
		summit = (Button) findViewById(R.id.user_select_summit);
		chooseAllLay = (LinearLayout) findViewById(R.id.user_select_all_new);
		chooseAllCb = (CheckBox) findViewById(R.id.user_checkbox_new);
		groupText = (TextView) findViewById(R.id.group_name);
		// 如果是单选那么不显示全选
		if (flag == FLAG_SINGLE) {
			chooseAllLay.setVisibility(View.GONE);
		} else {
			chooseAllLay.setVisibility(View.VISIBLE);
		}
		groupSpLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PatriarchContactActivity.this,
						ClassGroupTreeActivity.class);
				intent.putExtra("typeId", typeId);
				startActivityForResult(intent, 100);
			}
		});
		chooseAllCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				chooseAllUser(isChecked);
			}
		});
		et_userList = (EditText) findViewById(R.id.user_select_name_edit);
		summit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over the selection list by reference, then closes the screen.
				Variable.patriarchList = selectedPatriarchList;
				PatriarchContactActivity.this.finish();
			}
		});
		// let the listview have a scrollListener
		adapter = new PatriarchAdapter();
		setListAdapter(adapter);
		ListView lv = getListView();
		lv.setOnScrollListener(new ScrollListener());
	}

	/**
	 * 添加或者删除所有的选中联系人
	 * 
	 * @param b
	 */
	private void chooseAllUser(boolean b) {
		// Example: with recordCount 45 and 20 rows loaded, checking requests the next page and
		// returns; that page's thread sends 11, which calls this again until all 45 rows are
		// present, then each row is marked and added unless its id is already selected.
		if (b) {
			chooseAllUser = true;
			int recordCount = pageData.getRecordCount();
			if (patriarchList.size() < recordCount) {
				pageNum++;
				getPatriarchList();
				return;
			}
			for (int i = 0; i < patriarchList.size(); i++) {
				Patriarch patriarch = (Patriarch) patriarchList.get(i).get(
						"patriarch");
				patriarchList.get(i).put("isSelected", true);
				if (!contain(patriarch)) {
					selectedPatriarchList.add(patriarch);
				}
			}
			et_userList.setText(Utils
					.listToPatriarchNameString(selectedPatriarchList));
		} else {
			// Unchecking clears the whole selection, including contacts picked under other
			// filters.
			chooseAllUser = false;
			et_userList.setText("");
			selectedPatriarchList.clear();
			for (int i = 0; i < patriarchList.size(); i++) {
				patriarchList.get(i).put("isSelected", false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化用户类别Spinner
	 */
	private void initTypeSpinner() {
		// typeString is built by getType's thread before message 0 is sent, so it exists when this
		// runs on the main thread.
		ArrayAdapter<String> userTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner, typeString);
		userTypeAdapter.setDropDownViewResource(R.layout.dropdownlist);
		typeSpinner.setAdapter(userTypeAdapter);
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes typeList directly because typeString was built from it in the
				// same order.
				typeId = typeList.get(position).getTypeId();
				// 传递用户类别调初始化用户状态spinner
				initUserStateSpinner();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * 初始化用户状态Spinner
	 */
	private void initUserStateSpinner() {
		ArrayAdapter<String> userStateAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner, userStateStrings);
		userStateAdapter.setDropDownViewResource(R.layout.dropdownlist);
		userStateSpinner.setAdapter(userStateAdapter);
		userStateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any state choice restarts paging; for example, position 2 ("付费") gives userState
				// 1.
				patriarchList.clear();
				pageNum = Global.pageNum;
				userState = position - 1;
				getPatriarchList();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** 获得用户类型 */
	private void getType() {
		new Thread() {
			@Override
			public void run() {
				// If the service returns null, the previous typeList is kept (empty at first), so
				// the spinner can end up with no entries.
				PageData pdType = pcService.getTypeList(1);
				if (pdType != null) {
					typeList = pdType.getList();
				}
				int size = typeList.size();
				typeString = new String[size];
				for (int i = 0; i < size; i++) {
					typeString[i] = typeList.get(i).getTypeName();
				}
				Util.dismissDialogProgress();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * 获取家长列表数据
	 */
	private void getPatriarchList() {
		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		// The lock covers only starting the thread; the rows are appended later on the main thread
		// through handler.post.
		synchronized (patriarchList) {
			new Thread() {
				@Override
				public void run() {
					if (pageData == null) {
						pageData = new PageData();
					}
					// Clears the previous page's list before the fetch replaces pageData.
					pageData.getList().clear();
					// 输出所有参数
					Log.i("AAA", "groupId:" + groupId + "  typeId:" + typeId
							+ " userState:" + userState + "  name:" + name
							+ " phone:" + phone + " showNextGroupPhoneList:"
							+ showNextGroupPhoneList);
					pageData = pcService.getPatriarchList(groupId, typeId,
							userState, name, phone, showNextGroupPhoneList,
							Global.pageSize, pageNum);
					if (pageData == null) {
						// An empty page keeps the record count readable for paging.
						pageData = new PageData();
						Util.dismissDialogProgress();
						return;
					}
					int size = pageData.getList().size();
					final List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					if (size == 0) {
						// An empty page shows a toast but still posts an empty batch and dismisses
						// the dialog.
						handler.sendEmptyMessage(10000);
					}
					for (int index = 0; index < size; index++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						Patriarch patriarch = (Patriarch) pageData.getList()
								.get(index);
						// Contacts with an empty name are skipped, so patriarchList can stay
						// smaller than the record count.
						if (patriarch.getName().equals("")) {
							continue;
						}
						map.put("patriarch", patriarch);
						// Rows already chosen, matched by id, appear checked after a reload or
						// page change.
						if (contain(patriarch)) {
							map.put("isSelected", true);
						} else {
							map.put("isSelected", false);
						}
						rows.add(map);
					}
					// Rows are built off the main thread and appended in one post, so the adapter
					// sees the list change only on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							patriarchList.addAll(rows);
							adapter.notifyDataSetChanged();
						}
					});
					Util.dismissDialogProgress();
					handler.sendEmptyMessage(1);
					// While select-all is on, each loaded page re-runs chooseAllUser through
					// message 11, which may fetch yet another page.
					if (chooseAllUser) {
						handler.sendEmptyMessage(11);
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position maps straight into patriarchList because the adapter count is its size.
		Patriarch user = (Patriarch) patriarchList.get(position).get(
				"patriarch");
		getName(user);
		ImageView iv = (ImageView) v.findViewById(R.id.user_select_option);
		iv.setTag(position);
		// 多选时切换该项的选中状态
		if (flag == FLAG_MULTI) {
			// 文本框中的名字以逗号连接
			if (!contain(user)) {
				// The name is appended with a comma separator only when the box already holds
				// text.
				selectedPatriarchList.add(user);
				selectedPatriarchListTmp.add(user);
				if (et_userList.getText().toString().trim().equals("")) {
					et_userList.append(user.getName());
				} else {
					et_userList.append("," + user.getName());
				}

				patriarchList.get(position).put("isSelected", true);
				iv.setBackgroundResource(R.drawable.unit_dep_check_on);
			} else {

				// remove matches by id, while the Tmp list's remove relies on equals.
				remove(user);
				selectedPatriarchListTmp.remove(user);
				String tmp = et_userList.getText().toString();
				/*
				 * 当移除某条数据时，去除该条数据并且清除其可能自带的连接字符，e.g. 去除中间一条数据:
				 * "aa,bb,cc" 去除后 "aa,cc" 同理输入两端数据 首尾两端可能本来并不携带多余字符
				 */
				if (tmp.contains(user.getName() + ",")
						&& tmp.contains("," + user.getName())) {
					et_userList.setText(tmp.replace(user.getName() + ",", ""));
				} else if (tmp.contains(user.getName() + ",")) {
					et_userList.setText(tmp.replace(user.getName() + ",", ""));
				} else if (tmp.contains("," + user.getName())) {
					et_userList.setText(tmp.replace("," + user.getName(), ""));
				} else {
					et_userList.setText(tmp.replace(user.getName(), ""));
				}
				patriarchList.get(position).put("isSelected", false);
				iv.setBackgroundResource(R.drawable.unit_dep_check_off);
			}
		} else {
			// Example: tapping row 3 after row 1 marks row 3, unmarks row 1, sets witch to 3 and
			// leaves only this contact selected.
			if (flag == FLAG_SINGLE) {
				patriarchList.get(position).put("isSelected", true);
				if (witch != position) {
					patriarchList.get(witch).put("isSelected", false);
				}
				witch = position;
				et_userList.setText(user.getName());
				selectedPatriarchList.clear();
				selectedPatriarchList.add(user);
			}
			// Multi mode redraws the tapped row's image directly; single mode needs a full refresh
			// because another row changed too.
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Index of the row last chosen in single mode, 0 until a row is tapped.
	 */
	int witch;

	/**
	 * Compares ids, so a contact is found whichever Patriarch object holds it after a reload.
	 */
	private void remove(Patriarch patriarch) {
		for (int i = 0; i < selectedPatriarchList.size(); i++) {
			if (selectedPatriarchList.get(i).getId() == patriarch.getId()) {
				selectedPatriarchList.remove(i);
			}
		}
	}

	/**
	 * Linear scan by id that returns true on the first match.
	 */
	private boolean contain(Patriarch p) {
		for (int i = 0; i < selectedPatriarchList.size(); i++) {
			if (selectedPatriarchList.get(i).getId() == p.getId()) {
				return true;
			}
		}
		return false;
	}

	/** 根据option获取需要获取什么信息，手机或ID */
	private String getName(Patriarch user) {
		// Gives the phone for OPTION_PHONE or the id as text for OPTION_ID; any other option gives
		// null.
		if (option == OPTION_PHONE) {
			return user.getPhone();
		} else if (option == OPTION_ID) {
			return "" + user.getId();
		}
		return null;
	}

	/**
	 * Defaults to 0, which selects OPTION_PHONE in getName.
	 */
	int option;

	/**
	 * class ViewHolder <br>
	 * 保存控件
	 */
	protected static class ViewHolder {
		public TextView name;
		public TextView dep_job;
		public ImageView iv;
	}

	/**
	 * Reads patriarchList directly, so it must be notified after each change to that list.
	 */
	class PatriarchAdapter extends BaseAdapter {

		/**
		 * get item counts
		 * */
		@Override
		public int getCount() {
			return patriarchList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			int position = pos;
			LayoutInflater li = (LayoutInflater) PatriarchContactActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// Inflates only when no recycled view is offered; otherwise the cached holder is
			// reused.
			if (convertView == null) {
				holder = new ViewHolder();
				/**
				 * init the viewHolder<br>
				 * add some controls
				 * */
				convertView = li.inflate(R.layout.patriarch_user_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.user_select_item_name);
				holder.dep_job = (TextView) convertView
						.findViewById(R.id.user_user_dep_job);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.user_select_option);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Patriarch user = (Patriarch) patriarchList.get(position).get(
					"patriarch");
			boolean isSelected = (Boolean) patriarchList.get(position).get(
					"isSelected");
			holder.name.setText(user.getName());
			if (isSelected) {
				holder.iv.setBackgroundResource(R.drawable.unit_dep_check_on);
			} else {
				holder.iv.setBackgroundResource(R.drawable.unit_dep_check_off);
			}
			return convertView;
		}
	}

	class ScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 判断滚动到底部
				if (patriarchList.size() < pageData.getRecordCount()
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					Util.showDialogProgress(activity, "请稍候", "数据加载中...");
					pageNum++;
					getPatriarchList();
				}
				break;
			default:
				break;
			}
		}
	}

	/** 清空已选联系人 */
	public static void initUser() {
		// Static, so the shared selection and rows can be cleared without an instance.
		Variable.patriarchList.clear();
		patriarchList.clear();
	}
}
