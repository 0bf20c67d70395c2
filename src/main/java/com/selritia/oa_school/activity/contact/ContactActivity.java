/*
 * Paged contact directory screen. The unit, the department and a trimmed name keyword are kept in
 * fields, and any change to them calls initData, which clears the rows and starts UpdateThread for
 * the first page. UpdateThread queries UserService on a worker thread, loads icons, and passes a
 * page of rows to mHandler, which appends them to userList on the main thread. ScrollListener
 * fetches the next page when the list stops on its last row and more records remain. The screen
 * also sets Variable.index, Variable.unitId and Variable.departmentId, which other screens read.
 */
package com.selritia.oa_school.activity.contact;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.user.DepartmentActivity;
import com.selritia.oa_school.activity.user.UnitActivity;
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
 * 通讯录：按单位、部门筛选，按姓名查找，点击联系人可打电话、发短信、写邮件、看详情
 */
public class ContactActivity extends ListActivity {
	/**
	 * Used as the Context for dialogs, toasts and intents started from anonymous listeners.
	 */
	private Activity activity = this;
	private UserService service = new UserService(this);
	/**
	 * The last page returned by the service. Only its record count is read, by the scroll
	 * listener, to decide whether more pages remain.
	 */
	private PageData pageData = new PageData();
	/**
	 * The page number requested from the service. initData resets it to Global.pageNum, and the
	 * scroll listener increments it before each further page.
	 */
	private int pageNum = Global.pageNum;

	private Resources themeResources = null;
	private String pkgName = "";

	private TextView unitText;
	private TextView departmentText;
	private EditText searchEdit;
	private ContactAdapter adapter;
	private PopupWindow popupWindow;

	/**
	 * Filter values sent with every request. A departmentId of -1 means all departments, and
	 * unitId starts as the user's company.
	 */
	private int unitId = -1;
	private int departmentId = -1;
	/**
	 * The name keyword. It stays empty until the search button is pressed, and it is kept when the
	 * unit or department changes.
	 */
	private String content = "";

	// 每行有 "user"（User）和 "icon"（Bitmap，可为空）
	private List<HashMap<String, Object>> userList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Runs on the main thread. what 0 appends a fetched page and refreshes the list; what 1
	 * reports a failed fetch. Rows are added to userList only here and cleared only in initData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				userList.addAll((List<HashMap<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Utils.showToast(activity, "获取通讯录失败");
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		// The district picks the screen layout and sets Variable.index, which ContactAdapter reads
		// to choose the matching row layout.
		if (Global.districtName.equals("四川")) {
			Variable.index = 1;
			setContentView(R.layout.contact_sc);
		} else {
			Variable.index = 0;
			setContentView(R.layout.contact);
		}
		// The shared picker state starts at the user's company with all departments.
		unitId = UserInfo.companyId;
		Variable.unitId = unitId;
		Variable.departmentId = -1;

		initAppContext();
		initView();
		initData();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topBar = new TopBar(this, themeResources, pkgName);
		if (Global.districtName.equals("四川")) {
			topBar.noticeBindData();
		} else {
			topBar.bindData();
		}
		// When no theme resources exist, the app's own resources supply the "bg" drawable, which
		// is looked up by name under pkgName.
		if (themeResources == null) {
			themeResources = getResources();
		}
		findViewById(R.id.contact_bottom).setBackgroundDrawable(themeResources.getDrawable(themeResources.getIdentifier("bg", Global.DRAWABLE, pkgName)));
	}

	private void initView() {
		unitText = (TextView) findViewById(R.id.contact_unit_text);
		departmentText = (TextView) findViewById(R.id.contact_department_text);
		searchEdit = (EditText) findViewById(R.id.contact_search_edit);
		unitText.setText(UserInfo.companyName);
		departmentText.setText("所有部门");

		// Both the unit row and its arrow button open the unit picker with request code 1.
		OnClickListener unitListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(activity, UnitActivity.class), 1);
			}
		};
		findViewById(R.id.contact_unit).setOnClickListener(unitListener);
		findViewById(R.id.contact_text_view_sp_bt1).setOnClickListener(unitListener);

		OnClickListener departmentListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 部门树按 Variable.unitId 加载
				Variable.unitId = unitId;
				startActivityForResult(new Intent(activity, DepartmentActivity.class), 2);
			}
		};
		findViewById(R.id.contact_department).setOnClickListener(departmentListener);
		findViewById(R.id.contact_text_view_sp_bt2).setOnClickListener(departmentListener);

		findViewById(R.id.contact_search_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed keyword replaces the previous one, and the list restarts from the
				// first page.
				content = searchEdit.getText().toString().trim();
				initData();
			}
		});

		adapter = new ContactAdapter();
		setListAdapter(adapter);
		getListView().setOnScrollListener(new ScrollListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that closes without returning data leaves every filter unchanged.
		if (data == null) {
			return;
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 换了单位，部门回到所有部门
			unitId = data.getIntExtra("unitId", unitId);
			unitText.setText(data.getStringExtra("unitName"));
			departmentId = -1;
			departmentText.setText("所有部门");
			initData();
		} else if (requestCode == 2) {
			departmentId = data.getIntExtra("departmentId", -1);
			departmentText.setText(data.getStringExtra("departmentName"));
			initData();
		}
	}

	/**
	 * 从第一页重新加载
	 */
	private void initData() {
		// The list is cleared and notified before the thread starts, so rows from the previous
		// filter are never shown. The new first page is appended later by mHandler.
		pageNum = Global.pageNum;
		userList.clear();
		adapter.notifyDataSetChanged();
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		User user = (User) userList.get(position).get("user");
		showPopupWindow(v, user);
	}

	private void showPopupWindow(View parent, final User user) {
		View view = LayoutInflater.from(activity).inflate(R.layout.contact_ppwin, null);
		// The popup is focusable and has a background set, so touches outside it can dismiss it.
		// Each action dismisses the popup before it does anything else.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);

		view.findViewById(R.id.contact_ppwin_btn_phone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// ACTION_DIAL only opens the dialer with the number filled in. A null or empty
				// number shows a toast instead.
				if (user.getTelephone() == null || user.getTelephone().equals("")) {
					Utils.showToast(activity, "该联系人没有电话号码");
					return;
				}
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getTelephone())));
			}
		});
		view.findViewById(R.id.contact_ppwin_btn_message).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// 短信编写界面从 Variable.userList 读收信人
				Variable.userList.clear();
				Variable.userList.add(user);
				Intent intent = new Intent();
				// The "四川" district uses MessageWriteActivity and other districts use
				// MessageWriteActivityNew. Both are started by class name.
				if (Global.districtName.equals("四川")) {
					intent.setClassName(activity, "com.selritia.oa_school.activity.message.MessageWriteActivity");
				} else {
					intent.setClassName(activity, "com.selritia.oa_school.activity.message.MessageWriteActivityNew");
				}
				startActivity(intent);
			}
		});
		view.findViewById(R.id.contact_ppwin_btn_mail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent();
				intent.setClassName(activity, "com.selritia.oa_school.activity.mail.MailWriteActivity");
				// The contact's id and name are passed as extras, together with fixed contactQuick
				// and flag values.
				intent.putExtra("contactQuick", 3);
				intent.putExtra("flag", 0);
				intent.putExtra("contactId", user.getUserId());
				intent.putExtra("contactName", user.getUserName());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.contact_ppwin_btn_user_detail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(activity, UserDetailActivity.class);
				intent.putExtra("userId", user.getUserId());
				startActivity(intent);
			}
		});
		popupWindow.showAsDropDown(parent);
	}

	/**
	 * 取当前单位、部门、姓名条件下的一页联系人，追加到 userList
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Reads the filter fields and pageNum as they are when the thread runs. A null result
			// counts as failure: it sends what 1 and leaves userList untouched.
			PageData pd = service.getUserSearchList(unitId, departmentId, content, Global.pageSize, pageNum, false, true, true, true);
			if (pd == null) {
				Util.dismissDialogProgress();
				mHandler.sendEmptyMessage(1);
				return;
			}
			pageData = pd;
			List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < pd.getList().size(); i++) {
				User user = (User) pd.getList().get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("user", user);
				// Icons are loaded here on the worker thread, so the adapter only binds ready
				// Bitmaps. A user with no icon path gets no "icon" key and shows the default
				// image.
				if (user.getIconPath() != null && !user.getIconPath().equals("")) {
					map.put("icon", Utils.getImage(user.getIconPath()));
				}
				rows.add(map);
			}
			Util.dismissDialogProgress();
			// Rows are built in a local list and handed to the main thread, so userList changes
			// only inside mHandler.
			mHandler.obtainMessage(0, rows).sendToTarget();
		}
	}

	class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag. A new row is inflated only when no
			// view is offered for reuse.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (Variable.index == 1) {
					convertView = li.inflate(R.layout.contact_item_sc, null);
				} else {
					convertView = li.inflate(R.layout.contact_item, null);
				}
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.contact_icon_img);
				holder.name = (TextView) convertView.findViewById(R.id.contact_user_name);
				holder.dep = (TextView) convertView.findViewById(R.id.contact_user_dep);
				holder.job = (TextView) convertView.findViewById(R.id.contact_user_job);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = (User) userList.get(position).get("user");
			Bitmap icon = (Bitmap) userList.get(position).get("icon");
			// A recycled row still holds its previous image, so a missing icon sets the default
			// image instead of keeping the old bitmap.
			if (icon != null) {
				holder.icon.setImageBitmap(icon);
			} else {
				holder.icon.setImageResource(R.drawable.contact_icon_default);
			}
			holder.name.setText(user.getUserName());
			holder.dep.setText(user.getDepartmentName());
			holder.job.setText(user.getJobName());
			return convertView;
		}
	}

	protected static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView dep;
		public TextView job;
	}

	class ScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// Paging stops once userList holds getRecordCount() rows. Example: with 20 rows
				// loaded out of 45 records, stopping on the last row loads page pageNum+1.
				if (userList.size() >= pageData.getRecordCount()) {
					return;
				}
				// Only a stop with the very last row visible triggers the next page.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
					pageNum++;
					new UpdateThread().start();
				}
			}
		}
	}
}
