/*
 * Shows a tree of organisation units and returns the unit the user picks to the calling screen as
 * an activity result. onCreate applies the theme, wires the confirm and cancel buttons, and starts
 * a worker thread that fetches units from UserService. Each unit is encoded as a separator-joined
 * row string in treeElementsString. The handler, built on the main thread, parses those rows into
 * TreeElements for the TreeView. Clicking a foldable unit stores its level and id in fields, which
 * getChildThread reads to fetch that unit's children and publish them through the static
 * childElements.
 */
package com.selritia.oa_school.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.contact.ContactActivity;
import com.selritia.oa_school.activity.contact.TreeElement;
import com.selritia.oa_school.activity.contact.TreeElementParser;
import com.selritia.oa_school.activity.contact.TreeView;
import com.selritia.oa_school.activity.contact.TreeViewAdapter;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.Unit;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

public class UnitActivity extends Activity {
	private Activity activity = this;
	private TreeView treeView;
	private UserService service = new UserService(activity);
	private Resources themeResources = null;
	private String pkgName = "";

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; worker threads
	 * send any message here to rebuild the tree from treeElementsString.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			init();
		}
	};
	/**
	 * Depth given to every row from the initial load; unitStr writes -1 as the parent field while
	 * this is 1.
	 */
	private int level = 1;
	List<String> treeElementsString = new ArrayList<String>();
	/**
	 * Selected unit, -1 and empty until a tree row is clicked; confirm returns these values as
	 * they stand.
	 */
	private int unitId = -1;
	private String unitName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_tree);
		ActivityOperate.getAppManager().addActivity(this);

		this.initAppContext();

		treeView = (TreeView) findViewById(R.id.unit_tree);

		initView();
		initData();
		getChildElements();
	}

	/**
	 * 初始化App上下文
	 */
	private void initAppContext() {
		this.themeResources = Global.themeResources;
		this.pkgName = Global.pkgName;

		TopBar topbar = new TopBar(this, this.themeResources, this.pkgName);
		// The district name decides which TopBar binding is used.
		if(Global.districtName.equals("四川"))
			topbar.noticeBindData();
		else
		topbar.bindData();
		this.initTheme();
	}

	/**
	 * 页面布局主题设置
	 */
	private void initTheme() {
		// Looks up a drawable named "bg" in the theme resources for Global.pkgName, so the
		// background follows the current theme.
		this.findViewById(R.id.unit_tree_layout).setBackgroundDrawable(
				this.themeResources.getDrawable(this.themeResources
						.getIdentifier("bg", Global.DRAWABLE, this.pkgName)));
	}

	private void initView() {
		findViewById(R.id.unit_tree_summit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the selection in Variable as well as in the result Intent, so
						// screens reading Variable see it too.
						Variable.unitId = unitId;
						Variable.unitName = unitName;

						Intent intent = new Intent(UnitActivity.this,
								ContactActivity.class);
						intent.putExtra("unitId", unitId);
						intent.putExtra("unitName", unitName);
						UnitActivity.this.setResult(RESULT_OK, intent);
						UnitActivity.this.finish();
					}
				});
		findViewById(R.id.unit_tree_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UnitActivity.this,
								ContactActivity.class);
						// Cancel returns the user's own company rather than the clicked unit.
						intent.putExtra("unitId", UserInfo.companyId);
						intent.putExtra("unitName", UserInfo.companyName);
						UnitActivity.this.setResult(RESULT_CANCELED, intent);
						UnitActivity.this.finish();
					}
				});
		
	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
		// The dialog is dismissed by getUnitList or UpdateThread once loading ends.
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	/**
	 * 获取组织
	 * 
	 * @param sign
	 * @param selectId
	 */
	public void getUnitList(int unitId, int sign, int selectId) {
		// Asks for up to 160 units on page 1.
		PageData pageData = this.service.getUnitList(unitId, sign,
				160, 1);
		if (pageData != null) {
			// When the service reports a parent, the parent's list is loaded first with sign 0,
			// recursively, so ancestor rows come before the current ones in treeElementsString.
			if (pageData.getSuperId() != -1)
				getUnitList(pageData.getSuperId(), 0, -1);

			for (int i = 0; i < pageData.getList().size(); i++) {
				Unit unit = (Unit) pageData.getList().get(i);
				unitStr(level, unit.getUnitId(), unit);
			}

			handler.sendEmptyMessage(0);
		}
		Util.dismissDialogProgress();
	}

	/**
	 * 单位格式化字符串
	 */
	private void unitStr(int level, int id, Unit u) {
		// hasChild is always true, so every unit row can be unfolded whether or not it has
		// children.
		boolean hasChild = true;
		StringBuilder sb = new StringBuilder();
		sb.append(u.getUnitId());
		sb.append("▕→");
		sb.append(level);
		sb.append("▕→");
		sb.append("0,");
		sb.append(u.getUnitName());
		sb.append(",0");
		sb.append("▕→");
		sb.append("false");
		sb.append("▕→");
		sb.append("" + hasChild);
		sb.append("▕→");
		sb.append("false");
		sb.append("▕→");
		// Level 1 marks a root row with parent -1; deeper rows take the id passed in, which
		// getDataDynamic sets to the unfolded unit's id.
		if (level == 1)
			sb.append(-1);
		else
			sb.append(id);
		treeElementsString.add(sb.toString());
	}

	/**
	 * 写树
	 */
	private void init() {
		// Parses every row gathered so far, so treeElementsString must be filled before anything
		// is sent to handler.
		List<TreeElement> treeElements = TreeElementParser
				.getTreeElements(treeElementsString);
		treeView.initData(this, treeElements);
	}

	/**
	 * 回调动态树
	 */
	private void getChildElements() {
		TreeView.ParentItemClickListener parentItemClickListener = new TreeView.ParentItemClickListener() {
			@Override
			public void onParentItemClick(int position,
					TreeViewAdapter adapter, View v, boolean fold) {
				TreeElement element = (TreeElement) adapter.getItem(position);
				// Kept in fields because getChildThread takes no arguments and reads them when it
				// runs.
				nextLevel = element.getLevel() + 1;
				parentId = Integer.parseInt(element.getId());

				unitId = parentId;
				unitName = element.getData().getName();

				adapter.setSelectedItem(element.getId().toString());
				adapter.notifyDataSetInvalidated();

				// Children are fetched only when the TreeView reports fold as true.
				if (fold) {
					Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
					new getChildThread().start();
				}

			}
		};

		TreeView.LastLevelItemClickListener lastLevelItemClickListener = new TreeView.LastLevelItemClickListener() {
			@Override
			public void onLastLevelItemClick(int position,
					TreeViewAdapter adapter, View v) {
				// A leaf click only changes the selection; no data is loaded.
				adapter.setSelectedPosition(position);

				TreeElement element = (TreeElement) adapter.getItem(position);
				int id = Integer.parseInt(element.getId());

				unitId = id;
				unitName = element.getData().getName();

				adapter.setSelectedItem(element.getId().toString());
				adapter.notifyDataSetInvalidated();
			}
		};

		treeView.setParentItemClickCallBack(parentItemClickListener);
		treeView.setLastLevelItemClickCallBack(lastLevelItemClickListener);
	}

	public static List<TreeElement> childElements;
	private int nextLevel;
	private int parentId;

	private void getDataDynamic(int level, int id) {
		// Cleared first so childElements holds only the children of id, not the rows from the
		// initial load.
		treeElementsString.clear();

		// sign 1, up to 100 units, page 1.
		PageData pdUnit = this.service.getUnitList(id, 1, 100, 1);

		// 获取单位树：更新单位标签
		for (int i = 0; i < pdUnit.getList().size(); i++) {
			Unit u = (Unit) pdUnit.getList().get(i);
			unitStr(level, id, u);
		}

		childElements = TreeElementParser.getTreeElements(treeElementsString);

		// Sent after childElements is set, since the message with what 14 is what tells the
		// TreeView to take up the new children.
		treeView.mHandler.sendEmptyMessage(14);
	}

	class getChildThread extends Thread {
		@Override
		public void run() {
			// Looper.prepare lets a Handler be created on this worker thread; Looper.loop then
			// runs its queue and returns only if the looper is quit.
			Looper.prepare();

			getDataDynamic(nextLevel, parentId);

			Util.dismissDialogProgress();
			Looper.loop();
		}
	}

	// 更新组织单位树的线程
	class UpdateThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			getUnitList(-1, -1, -1);
			// Reaches handler even when getUnitList got null and sent nothing itself.
			handler.sendEmptyMessage(0);

			Util.dismissDialogProgress();
			Looper.loop();
		}
	}
}
