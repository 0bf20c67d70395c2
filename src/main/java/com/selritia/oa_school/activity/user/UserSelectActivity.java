/*
 * Shows a paged, selectable list of users and passes the chosen users back through the shared
 * Variable fields. Pages come from UserService on UpdateThread or SearchThread. Each thread wraps
 * every User in a row map with "user" and "isSelected" keys and appends the rows to the static
 * userList on the UI thread, and UserAdapter renders them. Taps add users to or remove them from
 * selectedUserList. Submit copies that list to Variable.userList and finishes. The unit and
 * department filters are shared with UnitActivity and DepartmentActivity through Variable.unitId,
 * departmentId, unitName and departmentName. onResume reads those names back after a picker
 * closes.
 */
package com.selritia.oa_school.activity.user;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picker screen driven by intent extras: flag selects multi or single choice, and option selects
 * what getName returns for a user.
 */
public class UserSelectActivity extends ListActivity implements OnClickListener {
	/**
	 * Holds the most recently fetched page; its record count is compared with userList.size() to
	 * decide whether more pages remain.
	 */
	private PageData pageData = new PageData();
	/**
	 * Starts at Global.pageNum, is incremented for each further page, and is reset to
	 * Global.pageNum whenever a new search starts.
	 */
	private int pageNum = Global.pageNum;
	private Activity activity = this;

	public static final int OPTION_PHONE = 0;
	public static final int OPTION_ID = 1;
	public static final int FLAG_MULTI = 0;
	public static final int FLAG_SINGLE = 1;

	/**
	 * A value of 0 makes the search button refuse to show the search bar.
	 */
	private int departmentId = UserInfo.departmentId;
	private String userIdStr = "";
	private String userPhone = "";

	private Resources themeResources = null;
	private String pkgName = "";
	private Button summit;
	private Button ivSearch;

	private UserAdapter adapter;

	private View searchBar;
	private TextView unitText;
	private TextView departmentText;
	private EditText edit;
	private Button searchButton;

	private int index = -1;

	int option;
	int flag;
	/**
	 * Message 0 refreshes the list; message 1 re-runs chooseAllUser with the current pending flag,
	 * so a select-all that was waiting on a page load is retried.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;

			case 1:
				chooseAllUser(chooseAllUser);
			}
		};
	};
	/**
	 * True while the search bar is detached; each tap of ivSearch flips it.
	 */
	private boolean isShow = true;

	private HashMap<String, Integer> map = new HashMap<String, Integer>();

	private EditText et_userList;
	private EditText contentEdit = null;
	private boolean isExist = true;
	private String userName = "";
	private UserService service = new UserService(this);
	private Boolean isNeedPhone = false;
	private boolean isContainSubDep = true;

	private Button unitBt;
	private Button departmentBt;

	/**
	 * Stays true while a select-all is pending, so every finished page load sends message 1 and
	 * tries again.
	 */
	private boolean chooseAllUser = false;
	private LinearLayout chooseAllLay;
	private CheckBox chooseAllCb;

	/**
	 * Users are matched by getUserId. initData may replace this list with the same object held in
	 * Variable.userList.
	 */
	private List<User> selectedUserList = new ArrayList<User>();

	private List<User> selectedUserListTmp = new ArrayList<User>();
	/**
	 * Row position of the current choice in single mode; starts at 0.
	 */
	private int witch = 0;
	private boolean isGetPhone = false;

	private LinearLayout searchBarLay;

	private String content = "";

	private int unitId = -1;
	/**
	 * Chooses whether later pages are loaded by SearchThread (true) or UpdateThread (false).
	 */
	private boolean isSearchList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		if (Global.districtName.equals("四川")) {
			setContentView(R.layout.user_select_lay_sc);
		} else {
			setContentView(R.layout.user_select_lay);
		}
		// Without extras the screen defaults to multi-select and user-id mode.
		flag = getIntent().getIntExtra("flag", FLAG_MULTI);
		option = getIntent().getIntExtra("option", OPTION_ID);
		index = getIntent().getIntExtra("index", -1);
		isNeedPhone = getIntent().getBooleanExtra("isNeedPhone", false);
		Variable.index = index;
		if (isNeedPhone) {
			isGetPhone = true;
		} else {
			isGetPhone = false;
		}
		// The unit filter starts at the user's own company.
		Variable.unitId = UserInfo.companyId;
		unitId = Variable.unitId;
		// initView must run before initData, because initData writes to et_userList and the loaded
		// rows need the adapter.
		initAppContext();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		// Picks up the names that UnitActivity or DepartmentActivity stored in Variable before
		// returning here.
		if (!Variable.unitName.equals("")) {
			unitText.setText(Variable.unitName);
		}
		if (!Variable.departmentName.equals("")) {
			departmentText.setText(Variable.departmentName);
		}
		super.onResume();
	}

	public void onBackPressed() {
		// Clears the shared names so the next picker starts with the defaults.
		Variable.unitName = "";
		Variable.departmentName = "";
		finish();
		super.onBackPressed();
	}

	/**
	 * 初始化AppContext
	 */
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;

		TopBar topBar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topBar.noticeBindData();
			findViewById(R.id.bt_topbar_back).setVisibility(View.GONE);
		} else {
			topBar.bindData();
		}

		initTheme();
	}

	private void initTheme() {
		// Without theme resources, the app's own resources are used; the "bg" drawable is looked
		// up by name in pkgName.
		if (themeResources == null) {
			themeResources = getResources();
		}
		findViewById(R.id.user_list).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}

	private void initView() {
		// Inflated once without a parent; ivSearch attaches it to and detaches it from
		// searchBarLay.
		searchBar = LayoutInflater.from(activity).inflate(R.layout.user_select_search_bar, null);
		searchBarLay = (LinearLayout) findViewById(R.id.user_select_search_bar_lay);
		ivSearch = (Button) findViewById(R.id.user_select_search);
		summit = (Button) findViewById(R.id.user_select_summit);
		chooseAllLay = (LinearLayout) findViewById(R.id.user_select_all_new);

		chooseAllCb = (CheckBox) findViewById(R.id.user_checkbox_new);
		if (flag == FLAG_SINGLE) {
			chooseAllLay.setVisibility(View.GONE);
		} else {
			chooseAllLay.setVisibility(View.VISIBLE);
		}
		chooseAllCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				chooseAllUser(isChecked);
			}
		});

		et_userList = (EditText) findViewById(R.id.user_select_name_edit);
		// Publishes the selection to Variable.userList and clears the shared unit and department
		// names before closing.
		summit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Variable.userList = selectedUserList;
				Variable.unitName = "";
				Variable.departmentName = "";
				finish();
			}
		});
		ivSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With departmentId 0 the toast shows and isShow is forced to false, so the branch
				// below removes the bar and the bar stays hidden.
				if (departmentId == 0) {
					Utils.showToast(activity, "用户没有绑定单位部门，无法查询");
					isShow = false;
				}
				if (isShow) {
					searchBarLay.addView(searchBar);
					isShow = false;
				} else {
					searchBarLay.removeAllViews();
					isShow = true;
				}
			}
		});
		initBarView();

		if (Global.districtName.equals("四川")) {
			initScView();
		}

		adapter = new UserAdapter();
		setListAdapter(adapter);

		ListView lv = (ListView) getListView();
		lv.setOnScrollListener(new ScrollListener());
	}

	private void initScView() {
		contentEdit = (EditText) findViewById(R.id.search_content_edit);
		Button searchBt = (Button) findViewById(R.id.search_bt_one);

		searchBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				content = contentEdit.getText().toString().trim();
				departmentId = Variable.departmentId;
				unitId = Variable.unitId;
				// Every new query restarts at the first page, and both lists are cleared so new
				// rows are not appended to old ones.
				pageNum = Global.pageNum;
				// Empty text reloads the unfiltered list through initData; otherwise SearchThread
				// runs with content as the filter.
				if (content.equals("")) {
					isSearchList = false;
					pageData.getList().clear();
					userList.clear();
					initData();
				} else {
					isSearchList = true;
					pageData.getList().clear();
					userList.clear();
					Util.showDialogProgress(activity, "请稍侯", "正在搜索中...");
					new SearchThread().start();
				}
			}
		});
	}

	private void initBarView() {
		unitText = (TextView) searchBar.findViewById(R.id.user_select_unit);
		departmentText = (TextView) searchBar.findViewById(R.id.user_select_department);
		edit = (EditText) searchBar.findViewById(R.id.user_select_search_bar_edit2);
		searchButton = (Button) searchBar.findViewById(R.id.user_select_search);
		if (Global.districtName.equals("四川")) {
			searchButton.setBackgroundResource(R.drawable.user_select_summit);
		}
		unitBt = (Button) searchBar.findViewById(R.id.text_view_sp_bt1);
		departmentBt = (Button) searchBar.findViewById(R.id.text_view_sp_bt2);
		unitText.setText(UserInfo.companyName);
		departmentText.setText(UserInfo.departmentName);
		// Resets the shared filter to the user's company, with -1 meaning all departments.
		Variable.unitId = UserInfo.companyId;
		Variable.departmentId = -1;
		unitText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking another unit resets the department to all departments.
				Intent intent = new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);
				departmentText.setText("所有部门");
				Variable.departmentId = -1;
				Variable.departmentName = "";
			}
		});
		departmentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no unit is set, the user's departmentId is used as the unit before the
				// department picker opens.
				if (Variable.unitId == -1) {
					Variable.unitId = UserInfo.departmentId;
				}
				Intent intent = new Intent(activity, DepartmentActivity.class);
				activity.startActivity(intent);
			}
		});
		unitBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, UnitActivity.class);
				activity.startActivity(intent);
			}
		});
		departmentBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Variable.unitId == -1) {
					Variable.unitId = UserInfo.departmentId;
				}
				Intent intent = new Intent(activity, DepartmentActivity.class);
				activity.startActivity(intent);
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				content = edit.getText().toString().trim();
				departmentId = Variable.departmentId;
				unitId = Variable.unitId;
				pageNum = Global.pageNum;
				if (content.equals("")) {
					isSearchList = false;
					pageData.getList().clear();
					userList.clear();
					initData();
				} else {
					isSearchList = true;
					pageData.getList().clear();
					userList.clear();
					Util.showDialogProgress(activity, "请稍侯", "正在搜索中...");
					new SearchThread().start();
				}
			};
		});
	}

	/**
	 * Restores an earlier selection from Variable.userList, then starts a fresh load; UpdateThread
	 * dismisses the progress dialog.
	 */
	private void initData() {
		if (Variable.userList.size() != 0) {
			selectedUserList = Variable.userList;
			et_userList.setText(Utils.listToNameString(selectedUserList));
		}
		userList.clear();
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * Select-all needs every page. Example: with 45 records and 20 loaded, pageNum advances and a
	 * load starts. That load sends message 1, which calls this again. At 40 of 45 it loads once
	 * more, and at 45 it marks every row.
	 */
	private void chooseAllUser(boolean chooseAll) {
		if (chooseAll) {
			chooseAllUser = true;
			int recordCount = pageData.getRecordCount();
			if (userList.size() < recordCount) {
				Utils.showToast(activity, "数据加载中...");
				pageNum++;
				if (!isSearchList) {
					new UpdateThread().start();
				} else {
					new SearchThread().start();
				}
				return;
			}
			if (userList.size() == 0) {
				Utils.showToast(activity, "没有联系人...");
				return;
			}
			// Marks each loaded row selected and adds only users whose id is not already in the
			// selection.
			for (int i = 0; i < userList.size(); i++) {
				User user = (User) userList.get(i).get("user");
				userList.get(i).put("isSelected", true);
				if (!contain(user)) {
					selectedUserList.add(user);
				}
			}

			et_userList.setText(Utils.listToNameString(selectedUserList));
		} else {
			// Unchecking clears the whole selection, including users chosen before select-all.
			chooseAllUser = false;
			et_userList.setText("");
			selectedUserList.clear();
			for (int i = 0; i < userList.size(); i++) {
				userList.get(i).put("isSelected", false);
			}
		}
		adapter.notifyDataSetChanged();
	};

	@Override
	/**
	 * 点击item事件
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		User user = (User) userList.get(position).get("user");
		ImageView iv = (ImageView) v.findViewById(R.id.user_select_option);
		iv.setTag(position);
		// In multi mode a tap toggles the user and keeps the comma-separated names in et_userList
		// in step.
		if (flag == FLAG_MULTI) {

			if (!contain(user)) {
				selectedUserList.add(user);
				selectedUserListTmp.add(user);

				if (et_userList.getText().toString().trim().equals("")) {
					et_userList.append(user.getUserName());
				} else {
					et_userList.append("," + user.getUserName());
				}
				userList.get(position).put("isSelected", true);
				iv.setBackgroundResource(R.drawable.unit_dep_check_on);
			} else {
				remove(user);
				selectedUserListTmp.remove(user);
				// Removes the name and one adjacent comma. Example: "A,B,C" minus B matches "B,"
				// and gives "A,C"; "A,B" minus B matches only ",B" and gives "A".
				String tmp = et_userList.getText().toString();
				if (tmp.contains(user.getUserName() + ",") && tmp.contains("," + user.getUserName())) {
					et_userList.setText(tmp.replace(user.getUserName() + ",", ""));
				} else if (tmp.contains(user.getUserName() + ",")) {
					et_userList.setText(tmp.replace(user.getUserName() + ",", ""));
				} else if (tmp.contains("," + user.getUserName())) {
					et_userList.setText(tmp.replace("," + user.getUserName(), ""));
				} else {
					et_userList.setText(tmp.replace(user.getUserName(), ""));
				}
				userList.get(position).put("isSelected", false);
				iv.setBackgroundResource(R.drawable.unit_dep_check_off);
			}
		} else {
			// Single mode marks the tapped row, unmarks the previous position, and replaces the
			// selection with this one user.
			if (flag == FLAG_SINGLE) {
				userList.get(position).put("isSelected", true);
				if (witch != position) {
					if (witch < userList.size()) {
						userList.get(witch).put("isSelected", false);
					}
				}
				witch = position;
				et_userList.setText(user.getUserName());
				selectedUserList.clear();
				selectedUserList.add(user);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes entries whose user id equals the given user's id.
	 */
	private void remove(User user) {
		for (int i = 0; i < selectedUserList.size(); i++) {
			if (selectedUserList.get(i).getUserId() == user.getUserId()) {
				selectedUserList.remove(i);
			}
		}

	}

	/**
	 * Linear scan that compares ids, not object identity.
	 */
	private boolean contain(User u) {

		for (int i = 0; i < selectedUserList.size(); i++) {
			if (selectedUserList.get(i).getUserId() == u.getUserId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: "A,B" with target "B" finds index 2 and removes ",B", giving "A". Target "A" finds
	 * index 0 and removes "A,", giving "B". An exact match gives "".
	 */
	private String removeStr(String str, String target) {
		if (str.equals(target)) {
			str = "";
		} else {
			int num = str.indexOf(target);
			if (num > 0) {
				str = str.replace("," + target, "");
			} else {
				str = str.replace(target + ",", "");
			}
		}
		return str;
	}

	/**
	 * Returns the telephone in phone mode, the id as text in id mode, and null for any other
	 * option.
	 */
	private String getName(User user) {
		if (option == OPTION_PHONE) {
			return user.getTelephone();
		} else if (option == OPTION_ID) {
			return user.getUserId() + "";
		}
		return null;
	}

	/**
	 * Resets the shared selection state, including the static rows, before another picker session.
	 */
	public static void initUser() {
		Variable.userIdStr = "";
		Variable.userName = "";
		Variable.userPhone = "";
		Variable.map = null;
		Variable.userList.clear();
		userList.clear();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Static, so the rows are shared by every instance of this screen. Each row maps "user" to a
	 * User and "isSelected" to a Boolean.
	 */
	private static List<HashMap<String, Object>> userList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Fetches one page off the UI thread and marks rows for users already in the selection.
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			pageData.getList().clear();
			Log.i("AAA", "unitId:" + unitId + " departmentId:" + departmentId);
			// Requests page pageNum of Global.pageSize users, filtered by unit, department, search
			// text and the sub-department flag.
			pageData.addPageData(service.getUserSearchList_2(unitId, departmentId, content, Global.pageSize, pageNum, 127, 7, false, isContainSubDep));

			if (pageData == null) {
				Util.dismissDialogProgress();
			} else {
				int size = pageData.getList().size();
				final List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < size; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					User user = (User) pageData.getList().get(i);

					if (contain(user)) {
						map.put("isSelected", true);
					} else {
						map.put("isSelected", false);
					}
					map.put("user", user);
					rows.add(map);
				}
				// Appends on the UI thread, where the adapter reads userList.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						userList.addAll(rows);
						adapter.notifyDataSetChanged();
					}
				});
				Util.dismissDialogProgress();
				mHandler.sendEmptyMessage(0);
				// Message 1 is queued after the posted append, so chooseAllUser sees the new rows.
				if (chooseAllUser) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * Same as UpdateThread, but every row starts unselected.
	 */
	class SearchThread extends Thread {
		@Override
		public void run() {
			pageData.getList().clear();
			pageData.addPageData(service.getUserSearchList_2(unitId, departmentId, content, Global.pageSize, pageNum, 127, 7, false, isContainSubDep));
			int size = pageData.getList().size();
			final List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				User user = (User) pageData.getList().get(i);
				map.put("isSelected", false);
				map.put("user", user);
				rows.add(map);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					userList.addAll(rows);
					adapter.notifyDataSetChanged();
				}
			});
			Util.dismissDialogProgress();
			mHandler.sendEmptyMessage(0);
			if (chooseAllUser) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Serves the static userList; getItem and getItemId both return the position.
	 */
	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;

			// Recycled rows reuse their ViewHolder from the view tag, so views are looked up once
			// per row layout.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = li.inflate(R.layout.user_item_new, null);

				holder.name = (TextView) convertView.findViewById(R.id.user_select_item_name);
				holder.dep_job = (TextView) convertView.findViewById(R.id.user_user_dep_job);
				holder.iv = (ImageView) convertView.findViewById(R.id.user_select_option);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			User user = (User) userList.get(position).get("user");
			// Every row built by the threads carries this Boolean, so the cast and unboxing assume
			// it was set.
			boolean isSelected = (Boolean) userList.get(position).get("isSelected");

			holder.name.setText(user.getUserName());

			// Shows the department and job as "<department●job>".
			holder.dep_job.setText("<" + user.getDepartmentName() + "●" + user.getJobName() + ">");

			if (isSelected) {
				holder.iv.setBackgroundResource(R.drawable.unit_dep_check_on);
			} else {
				holder.iv.setBackgroundResource(R.drawable.unit_dep_check_off);
			}

			return convertView;
		}

	}

	protected static class ViewHolder {
		public TextView name;
		public TextView dep_job;
		public ImageView iv;
	}

	/**
	 * Loads the next page when scrolling stops on the last row and more records remain.
	 */
	class ScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Stops once the loaded rows reach the record count of the last page fetched.
				if (userList.size() >= pageData.getRecordCount()) {
					break;
				}
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
					pageNum++;
					if (!isSearchList) {
						new UpdateThread().start();
					} else {
						new SearchThread().start();
					}
					break;
				}
				break;
			}
		}

	}
}
