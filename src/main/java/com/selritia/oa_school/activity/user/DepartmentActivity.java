/*
 * Lets the user pick a department from a tree that is loaded one level at a time through
 * UserService, and returns the choice to the caller. onCreate starts UpdateThread, which fetches
 * the departments of Variable.unitId. For each department it also fetches the children, only to
 * learn whether any exist, and encodes the department as a delimited string in treeElementsString.
 * The main-thread handler then parses those strings into TreeElements for the TreeView. Expanding
 * a parent node loads its children the same way on getChildThread and hands them over through the
 * static childElements and message 13 to treeView.mHandler. Tapping a node records its id and
 * name. Confirm returns them with RESULT_OK, and cancel returns -1 and the all-departments label
 * with RESULT_CANCELED. Both buttons also write their values into Variable.
 */
package com.selritia.oa_school.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.contact.ContactActivity;
import com.selritia.oa_school.activity.contact.TreeElement;
import com.selritia.oa_school.activity.contact.TreeElementParser;
import com.selritia.oa_school.activity.contact.TreeView;
import com.selritia.oa_school.activity.contact.TreeViewAdapter;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.Department;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends Activity {
	private Activity activity = this;

	private TreeView treeView;
	/**
	 * Built during field initialisation, with activity already set to this instance.
	 */
	private UserService service = new UserService(activity);

	/**
	 * nextLevel and parentId are set by a parent-node click on the main thread and then read by
	 * getChildThread.
	 */
	private int nextLevel;
	private int parentId;

	private PageData pageData;

	private Resources themeResources = null;
	private String pkgName = "";

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage, and
	 * therefore init, runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			init();
		}
	};

	private int level = 1;
	/**
	 * Scratch page holding the children of the department being encoded. It is cleared before each
	 * fetch, and departmentStr reads only its size.
	 */
	private PageData pdDepTmp = new PageData();
	/**
	 * Encoded rows filled by departmentStr. getDataDynamic clears it before each expansion.
	 */
	List<String> treeElementsString = new ArrayList<String>();

	/**
	 * Stays -1, with an empty name, until a node is tapped, so confirming without tapping returns
	 * -1.
	 */
	private int departmentId = -1;
	private String departmentName = "";
	public static List<TreeElement> childElements;

	private View view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.department_tree);
		initAppContext();
		treeView = (TreeView) findViewById(R.id.department_tree);
		// The fetch starts here, before the click callbacks are registered. The tree itself is
		// filled later, when the handler receives its message.
		initData();
		initView();
		getChildElements();
	}

	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topbar = new TopBar(this, themeResources, pkgName);
		// One district name selects noticeBindData, and every other name uses bindData.
		if (Global.districtName.equals("四川"))
			topbar.noticeBindData();
		else
			topbar.bindData();
		initTheme();
	}

	private void initTheme() {
		// Falls back to the app's own resources. The "bg" drawable is still looked up in pkgName.
		if (this.themeResources == null)
			this.themeResources = this.getResources();

		this.findViewById(R.id.department_tree_layout).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, this.pkgName)));

	}

	private void initView() {
		findViewById(R.id.department_tree_summit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The choice is written to Variable as well as to the result intent.
						Variable.departmentId = departmentId;
						Variable.departmentName = departmentName;
						Intent intent = new Intent(DepartmentActivity.this,
								ContactActivity.class);
						intent.putExtra("departmentId", departmentId);
						intent.putExtra("departmentName", departmentName);
						DepartmentActivity.this.setResult(Activity.RESULT_OK,
								intent);
						DepartmentActivity.this.finish();
					}
				});
		findViewById(R.id.department_tree_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Variable.departmentId = -1;
						Variable.departmentName = "所有部门";
						Intent intent = new Intent(DepartmentActivity.this,
								ContactActivity.class);
						intent.putExtra("departmentId", -1);
						intent.putExtra("departmentName", "所有部门");
						DepartmentActivity.this.setResult(Activity.RESULT_CANCELED,
								intent);
						DepartmentActivity.this.finish();
					}
				});
	}

	private void initData() {
		// The worker thread dismisses this dialog, and UpdateThread dismisses it early when the
		// fetch gives null.
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	private void getDataDynamic(int level, int id) {
		treeElementsString.clear();
		PageData pd = null;
		// An id of 0 asks for the top level. The first department returned is checked, and if its
		// id is 1009 the list is replaced by that department's children. id is then reset to 0, so
		// rows below level 1 get 0 as their parent.
		if (id == 0) {

			pd = service.getDepartmentList(id);
			id = ((Department) pd.getList().get(0)).getDepartmentId();
			if (id == 1009) {
				pd.getList().clear();
				pd = service.getDepartmentList(id);
			}
			id = 0;
		} else
			pd = service.getDepartmentList(id);
		// A failed request gives null: the node opens with no children.
		if (pd == null)
			pd = new PageData();
		for (int i = 0; i < pd.getList().size(); i++) {
			Department d = (Department) pd.getList().get(i);
			// One extra request per child department, used only to set hasChild.
			pdDepTmp.getList().clear();
			pdDepTmp.addPageData(service.getDepartmentList(d.getDepartmentId()));
			departmentStr(level, id, d);
		}

		// Parsed on this worker thread before message 13 is sent, so childElements is ready when
		// treeView.mHandler handles the message.
		childElements=TreeElementParser.getTreeElements(treeElementsString);
		treeView.mHandler.sendEmptyMessage(13);
	}

	private void departmentStr(int level, int id, Department d) {
		boolean hasChild = false;
		if (pdDepTmp.getList().size() > 0)
			hasChild = true;
		StringBuilder sb = new StringBuilder();
		// The fields are joined by "▕→" in a fixed order: id, level, "0,name,0", false, hasChild,
		// false, parent. For example, department 12 named Math at level 2 under parent 5, with
		// children, gives "12▕→2▕→0,Math,0▕→false▕→true▕→false▕→5".
		sb.append(d.getDepartmentId()).append("▕→").append(level).append("▕→")
				.append("0,").append(d.getDepartmentName()).append(",0")
				.append("▕→").append("false").append("▕→").append(hasChild + "")
				.append("▕→").append("false").append("▕→");
		// Level 1 rows always get -1 as their parent, so the id passed in is ignored for them.
		if (level == 1)
			sb.append(-1);
		else
			sb.append(id);

		treeElementsString.add(sb.toString());
	}

	private void init() {
		List<TreeElement> treeElements = TreeElementParser
				.getTreeElements(treeElementsString);
		// Runs through the handler only after UpdateThread has encoded every top-level department.
		treeView.initData(this, treeElements);
	}

	private void getChildElements() {
		TreeView.ParentItemClickListener parentItemClickListener = new TreeView.ParentItemClickListener() {

			@Override
			public void onParentItemClick(int position, TreeViewAdapter adapter,
					View v, boolean fold) {

				TreeElement element = (TreeElement) adapter.getItem(position);
				// The level and parent id are stored before the thread starts, because
				// getChildThread reads these fields and not the element.
				nextLevel = element.getLevel() + 1;
				parentId = Integer.parseInt(element.getId());
				departmentId = parentId;
				departmentName = element.getData().getName();

				Log.i("uus", "parentId---------------:" + parentId);
				adapter.setSelectedItem(element.getId().toString());
				adapter.notifyDataSetInvalidated();
				// Children are fetched only when fold is true. Otherwise the click only changes
				// the selection.
				if (fold) {
					Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
					new getChildThread().start();
				}
			}
		};

		TreeView.LastLevelItemClickListener lastItemClickListener = new TreeView.LastLevelItemClickListener() {

			@Override
			public void onLastLevelItemClick(int position,
					TreeViewAdapter adapter, View v) {

				TreeElement element = (TreeElement) adapter.getItem(position);
				departmentId = Integer.parseInt(element.getId().toString());
				departmentName = element.getData().getName();

				Log.i("uus", "departmentId---------------:" + departmentId);
				adapter.setSelectedItem(element.getId().toString());
				adapter.notifyDataSetInvalidated();
			}
		};
		treeView.setParentItemClickCallBack(parentItemClickListener);
		treeView.setLastLevelItemClickCallBack(lastItemClickListener);
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			// Looper.prepare lets Util and the service create Handlers on this thread. The Looper is
			// quit before Looper.loop, so the thread ends; on the null path loop is never reached.
			Looper.prepare();
			System.out.println("--------------departmentPage  unitId:"+ Variable.unitId);
			// Fills the level-1 rows. Because level is 1, departmentStr writes -1 as the parent
			// and ignores the department id passed to it.
			pageData = service.getDepartmentList(Variable.unitId);

			if (pageData == null)
				Util.dismissDialogProgress();
			else {

				for (int i = 0; i < pageData.getList().size(); i++) {
					Department department = (Department) pageData.getList()
							.get(i);
					pdDepTmp.getList().clear();
					pdDepTmp.addPageData(service.getDepartmentList(department
							.getDepartmentId()));
					departmentStr(level, department.getDepartmentId(),
							department);
				}
				// Sent only after every row has been built, so init parses the full list.
				handler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}
	}

	class getChildThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			// Uses the level and parent stored by the last parent-node click, for example level 2
			// under the tapped department's id.
			getDataDynamic(nextLevel, parentId);
			Util.dismissDialogProgress();
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}
}
