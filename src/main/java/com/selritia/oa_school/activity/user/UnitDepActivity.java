/*
 * Presents a tree of units and their departments and broadcasts the departments the user picks.
 * The "dep" extra sets tag, which chooses whether selections go into departmentList (1) or
 * copyDepartmentList (2); initData points that field at the matching static list in Variable, so
 * adding or clearing here changes the shared list too. A worker thread loads the root units and
 * the handler turns the encoded row strings into the tree, while unfolding a node loads its child
 * units and departments through getDataDynamic. Item clicks toggle checked state in
 * treeView.elementsState and update the chosen list, and confirm joins names and ids and sends
 * them in a broadcast whose action ends with the number extra.
 */
package com.selritia.oa_school.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.common.Variable;
import com.selritia.oa_school.activity.contact.TreeElement;
import com.selritia.oa_school.activity.contact.TreeElementParser;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.user.Department;
import com.selritia.oa_school.datamodel.user.Unit;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 单位部门 树 */
public class UnitDepActivity extends Activity {
	private Activity activity = this;
	private UnitDepTreeView treeView;
	private UserService service = new UserService(activity);
	private Button summit, cancle;
	private LinearLayout buttonLayout;
	/**
	 * Read from the "dep" extra: 1 uses departmentList, 2 uses copyDepartmentList.
	 */
	private int tag = 1;
	// 标识 是否选择人
	private int flag;
	// 区分不同地方的输入框
	private int inputType;
	private int displayType;
	// 区分不同的工作流程
	private String workFlow;

	/**
	 * Suffix of the broadcast action; 999 when the extra is missing.
	 */
	private int number;
	private String objectName;
	private String objectId;

	/**
	 * sb1 collects department names and sb2 their ids, filled on confirm only when flag is 0.
	 */
	private StringBuffer sb1 = new StringBuffer();
	private StringBuffer sb2 = new StringBuffer();
	private String Tag = "输出提示";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			init();
		}
	};
	private int level = 1;
	List<String> treeElementsString = new ArrayList<String>();
	private int unitId = -1;
	private String unitName = "";
	// 用于缓存已经选择的部门
	private List<Map<String, String>> departmentList = new ArrayList<Map<String, String>>();
	/**
	 * Selection list used when tag is 2.
	 */
	private List<Map<String, String>> copyDepartmentList = new ArrayList<Map<String, String>>();
	// 用于区别该树是否实行多选
	private boolean multiSelect = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_dep_tree);
		ActivityOperate.getAppManager().addActivity(this);

		TopBar topBar = new TopBar(this);
		topBar.bindData();

		treeView = (UnitDepTreeView) findViewById(R.id.unit_dep_tree);
		// Read before initData, which uses tag to choose which shared list to adopt.
		tag = getIntent().getIntExtra("dep", 1);// 使用哪个数据区
		initData();
		// The click listeners read flag, multiSelect and the other fields when a click happens, so
		// setting them after registration still takes effect.
		getChildElements();

		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		if (flag == 0)
			multiSelect = true;
		else
			multiSelect = false;
		inputType = intent.getIntExtra("inputType", 0);
		displayType = intent.getIntExtra("displayType", 0);
		workFlow = intent.getStringExtra("workFlow");

		number = intent.getIntExtra("number", 999);
	}

	@Override
	public void onBackPressed() {
		// These lists may be the very objects held in Variable, so leaving by Back discards the
		// shared selection too.
		departmentList.clear();
		copyDepartmentList.clear();
		super.onBackPressed();
	}

	/** 初始化按钮  */
	private void initView() {
		buttonLayout = (LinearLayout) findViewById(R.id.unit_dep_tree_tools);
		// initView runs on every item click, so the layout is made visible and both listeners are
		// set again each time.
		buttonLayout.setVisibility(View.VISIBLE);
		summit = (Button) buttonLayout.findViewById(R.id.unit_dep_tree_bt_ok);
		cancle = (Button) buttonLayout
				.findViewById(R.id.unit_dep_tree_bt_cancle);
		summit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishes the chosen list back to Variable; when flag is not 0 the join below is
				// skipped and objectId and objectName keep the last single-select choice.
				if (tag == 1) {
					Variable.departmentList = departmentList;
					Utils.showLog("AAA", "=======================================SIZE:"+departmentList.size());
				} else if (tag == 2) {
					Variable.copyDepartmentList = copyDepartmentList;
				}

				// 如果选择的是部门
				if (flag == 0) {
					// Each entry is followed by a comma: departments 3 "A" and 7 "B" give names
					// "A,B," and ids "3,7,".
					clearStringBuffer();
					// 把部门的id和名字封装成字符串
					for (Map<String, String> map : tag == 2 ? copyDepartmentList : departmentList) {
						sb1.append(map.get("depName") + ",");
						sb2.append(map.get("depId") + ",");
					}
					objectName = sb1.toString();
					objectId = sb2.toString();
				}
				// 发送广播
				sendBroadcast();
				finish();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Through the reference taken in initData, this also empties the shared Variable
				// list.
				departmentList.clear();
				copyDepartmentList.clear();
				finish();
			}
		});

	}

	/** 发送广播  */
	private void sendBroadcast() {
		// Receivers filter on "Receiver--" plus number, e.g. "Receiver--5" for number 5; inputType
		// tells them which input field the values belong to.
		Intent intent = new Intent();
		// 给 定义过滤器的 广播 增加标识
		intent.setAction("Receiver" + "--" + number);
		// 为了区分 来向哪个activity传值
		intent.putExtra("inputType", inputType);
		// 封装到的信息 到广播接收器
		intent.putExtra("objectId", objectId);
		intent.putExtra("objectName", objectName);
		intent.putExtra("displayType", displayType);
		// 发送广播
		sendBroadcast(intent);
	}

	/** 初始化页面数据 */
	private void initData() {
		// Takes the shared list itself, not a copy, so later changes here are visible through
		// Variable.
		if (tag == 1) {
			departmentList = Variable.departmentList;
		} else if (tag == 2) {
			copyDepartmentList = Variable.copyDepartmentList;
		}

		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");
		new UpdateThread().start();
	}

	/**  获取组织   */
	public void getUnitList(int unitId, int sign, int selectId) {
		PageData pageData = this.service.getUnitList(unitId, sign,
				160, 1);
		// Ancestors are loaded first with sign 0, recursively, so their rows precede the current
		// level in treeElementsString.
		if (pageData.getSuperId() != -1)
			getUnitList(pageData.getSuperId(), 0, -1);

		for (int i = 0; i < pageData.getList().size(); i++) {
			Unit unit = (Unit) pageData.getList().get(i);
			// In workflow mode only the row for UserInfo.companyId is added and the scan stops
			// there; otherwise every returned unit is added.
			if ("workFlow".equals(workFlow)) {
				if (unit.getUnitId() != UserInfo.companyId)
					continue;
				else {
					unitStr(level, unit.getUnitId(), unit);
					break;
				}
			} else {
				unitStr(level, unit.getUnitId(), unit);
			}
		}

		// Also reached from UpdateThread, which sends once more after this returns.
		handler.sendEmptyMessage(0);
		Util.dismissDialogProgress();
	}

	/** 写树 */
	private void init() {
		List<TreeElement> treeElements = TreeElementParser
				.getTreeElements(treeElementsString);
		treeView.initData(this, treeElements, tag);
	}

	/**
	 * 回调动态树
	 */
	private void getChildElements() {
		// Unlike UnitActivity, every parent click loads children; getChildThread dismisses the
		// progress dialog.
		UnitDepTreeView.ParentItemClickListener parentItemClickListener = new UnitDepTreeView.ParentItemClickListener() {
			@Override
			public void onParentItemClick(int position,
					UnitDepTreeViewAdapter adapter, View v) {
				Util.showDialogProgress(activity, "请稍侯", "数据加载中...");

				adapter.setSelectedPosition(position);
				adapter.notifyDataSetInvalidated();

				TreeElement element = (TreeElement) adapter.getItem(position);
				nextLevel = element.getLevel() + 1;
				parentId = Integer.parseInt(element.getId());
				unitId = parentId;
				unitName = element.getData().getName();

				new getChildThread().start();
			}
		};
		treeView.setParentItemClickCallBack(parentItemClickListener);

		UnitDepTreeViewAdapter.onItemClickListener onItemClick = new UnitDepTreeViewAdapter.onItemClickListener() {

			@Override
			public void onMyItemClickListener(int position,
					TreeElement element, View v) {

				if (multiSelect) {
					// elementsState is indexed by list position, each entry a map holding an
					// "isChecked" flag.
					if (!treeView.elementsState.get(position).get("isChecked")) {
						treeView.elementsState.get(position).put("isChecked",
								true);
						if (tag == 1) {
							Map<String, String> map = new HashMap<String, String>();
							// depId is stored as text, so removeItem compares it with the id
							// turned into a string.
							map.put("depName", element.getData().getName());
							map.put("depId", element.getData().getId() + "");
							departmentList.add(map);
						} else if (tag == 2) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("depName", element.getData().getName());
							map.put("depId", element.getData().getId() + "");
							copyDepartmentList.add(map);
						}
					} else {
						treeView.elementsState.get(position).put("isChecked",
								false);
						removeItem(element.getData().getId(), tag);
					}
				} else {
					// On the first single-select click lastSelectedItem becomes the clicked entry,
					// so the same-item branch runs.
					if (lastSelectedItem == null)
						lastSelectedItem = treeView.elementsState.get(position);
					if (lastSelectedItem == treeView.elementsState
							.get(position)) {
						if (!treeView.elementsState.get(position).get(
								"isChecked")) {
							treeView.elementsState.get(position).put(
									"isChecked", true);
							objectId = element.getData().getId() + "";
							objectName = element.getData().getName();
							Map<String, String> map = new HashMap<String, String>();
							map.put("depName", element.getData().getName());
							map.put("depId", element.getData().getId() + "");
							(tag == 2 ? copyDepartmentList : departmentList).add(map);
						} else {
							treeView.elementsState.get(position).put(
									"isChecked", false);
							removeItem(element.getData().getId(), tag);
						}
					} else {
						// A different item: check it, uncheck the previous one, and make the
						// chosen list hold only the new department.
						treeView.elementsState.get(position).put("isChecked",
								true);
						lastSelectedItem.put("isChecked", false);
						// The new item replaces the one before it.
						objectId = element.getData().getId() + "";
						objectName = element.getData().getName();
						Map<String, String> map = new HashMap<String, String>();
						map.put("depName", element.getData().getName());
						map.put("depId", element.getData().getId() + "");
						(tag == 2 ? copyDepartmentList : departmentList).clear();
						(tag == 2 ? copyDepartmentList : departmentList).add(map);
					}
					// Remembered for the next single-select click, whether this click checked or
					// unchecked it.
					lastSelectedItem = treeView.elementsState.get(position);
				}

				// Rewires the buttons, then redraws so the new checked states show.
				initView();
				treeView.adapter.notifyDataSetChanged();
			}
		};
		treeView.adapter.setOnItemClickCallBack(onItemClick);
	}

	/** 从选择的项目中 移除不需要的项  */
	private void removeItem(int id, int tag) {
		if (tag == 1) {
			for (int i = 0; i < departmentList.size(); i++) {
				// Matches the text id, e.g. id 12 matches depId "12".
				if (departmentList.get(i).get("depId").equals(id + "")) {
					departmentList.remove(i);
				}
			}
		} else if (tag == 2) {
			for (int i = 0; i < copyDepartmentList.size(); i++) {
				if (copyDepartmentList.get(i).get("depId").equals(id + "")) {
					copyDepartmentList.remove(i);
				}
			}
		}
	}

	// 更新数据树
	private void getDataDynamic(int level, int id) {
		// Cleared first so childElements holds only the rows under this node.
		treeElementsString.clear();
		// Child units come with sign 1, up to 100, page 1; unit rows are added before department
		// rows.
		PageData pdUnit = this.service.getUnitList(id, 1, 100, 1);
		PageData pd = this.service.getDepartmentList(id);
		// A failed request gives null: the node opens without those children.
		if (pdUnit == null)
			pdUnit = new PageData();
		if (pd == null)
			pd = new PageData();

		// 获取单位树：更新单位标签
		for (int i = 0; i < pdUnit.getList().size(); i++) {
			Unit u = (Unit) pdUnit.getList().get(i);
			unitStr(level, id, u);
		}

		// 获取部门树：更新部门标签
		for (int i = 0; i < pd.getList().size(); i++) {
			Department d = (Department) pd.getList().get(i);
			// 获取所有子部门
			pdDepTmp.getList().clear();
			// Sub-departments of d are loaded into pdDepTmp only so departmentStr can tell whether
			// d has children; emptying it first keeps the previous department's entries out.
			pdDepTmp.addPageData(this.service.getDepartmentList((d
					.getDepartmentId())));
			departmentStr(level, id, d);
		}
		childElements = TreeElementParser.getTreeElements(treeElementsString);
		// Sent after childElements is set, since the message with what 15 is what tells the tree
		// view to take up the new rows.
		treeView.aHandler.sendEmptyMessage(15);
	}

	/**
	 * Static, so each load replaces the list for every instance of this activity.
	 */
	public static List<TreeElement> childElements;
	private int nextLevel;
	private int parentId;

	/** 添加组织单位树   */
	private void unitStr(int level, int id, Unit u) {
		// Every unit row is marked as having children.
		boolean hasChild = true;
		StringBuilder sb = new StringBuilder();
		sb.append(u.getUnitId());
		sb.append("▕→");
		sb.append(level);
		sb.append("▕→");
		// Unlike UnitActivity, this field starts with the unit id rather than 0.
		sb.append(u.getUnitId() + ",");
		sb.append(u.getUnitName());
		sb.append(",0");
		sb.append("▕→");
		sb.append("false");
		sb.append("▕→");
		sb.append("" + hasChild);
		sb.append("▕→");
		sb.append("false");
		sb.append("▕→");
		// Root rows at level 1 get parent -1; others get the id of the unfolded node.
		if (level == 1)
			sb.append(-1);
		else
			sb.append(id);
		treeElementsString.add(sb.toString());
		Log.i("STR", "unit:" + sb.toString());
	}

	/**
	 * Scratch holder shared by getDataDynamic and departmentStr, meaningful only for the
	 * department being encoded.
	 */
	private PageData pdDepTmp = new PageData();

	/** 添加部门树   */
	private void departmentStr(int level, int id, Department d) {
		// Must run right after pdDepTmp is filled for d; a non-empty list marks the row as
		// foldable.
		boolean hasChild = false;
		if (pdDepTmp.getList().size() > 0)
			hasChild = true;
		StringBuilder sb = new StringBuilder();
		sb.append(d.getDepartmentId());
		sb.append("▕→");
		sb.append(level);
		sb.append("▕→");
		sb.append(d.getDepartmentId() + ",");
		sb.append(d.getDepartmentName());
		sb.append(",0");
		sb.append("▕→");
		sb.append("false");
		sb.append("▕→");
		sb.append("" + hasChild);
		sb.append("▕→");
		sb.append("false");
		sb.append("▕→");
		// Always the id of the unfolded node, with no -1 case, because departments are loaded only
		// under an unfolded unit.
		sb.append(id);
		treeElementsString.add(sb.toString());
		Log.i("STR", "dep:" + sb.toString());
	}

	/**
	 * 同名复选框选择方法参数
	 */
	private Map<String, Boolean> lastSelectedItem = null;

	/**
	 * 获取到组织单位树的子节点的线程
	 */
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

	/** 
	 *  更新组织单位树的线程  
	 */
	class UpdateThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			getUnitList(-1, -1, -1);
			// Reaches handler again after getUnitList has already sent; init reparses the same
			// rows.
			handler.sendEmptyMessage(0);

			Util.dismissDialogProgress();

			Looper.loop();
		}
	}

	/** 
	 * 如果再次选择 清空列表 
	 */
	public static void initDepartment() {
		// Empties the shared lists in place, so any field holding the same objects sees the empty
		// selection.
		Variable.departmentList.clear();
		Variable.copyDepartmentList.clear();
	}

	/**
	 * 清空StringBuffer里的内容
	 */
	private void clearStringBuffer() {
		// sb1 and sb2 are appended together, so checking sb1 tells whether both hold text.
		if (sb1.length() > 0) {
			sb1.delete(0, sb1.length());
			sb2.delete(0, sb2.length());
		}
	}

	/**
	 * 当再复选界面重新恢复时 清空缓存
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen; when tag is 1 departmentList is
		// the Variable list, so the shared selection is emptied too, while copyDepartmentList is
		// kept.
		clearStringBuffer();
		departmentList.clear();
	}

}
