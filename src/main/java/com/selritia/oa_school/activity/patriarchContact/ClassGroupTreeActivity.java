/*
 * Shows the groups of one category as a tree, loads nodes on worker threads and writes the node
 * the user picks to the shared Variable fields. onCreate wires the buttons, then UpdateThread
 * fetches the category's groups and encodes those whose parent is absent from the result as
 * level-one rows in treeElementsString. It then messages the UI handler, whose init parses the
 * rows into the TreeView. Expanding a node starts getChildThread, which clears and refills the
 * same string list with that node's children, stores them in childElements and signals the
 * TreeView's own handler.
 */
package com.selritia.oa_school.activity.patriarchContact;

import android.app.Activity;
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
import com.selritia.oa_school.activity.contact.TreeElement;
import com.selritia.oa_school.activity.contact.TreeElementParser;
import com.selritia.oa_school.activity.contact.TreeView;
import com.selritia.oa_school.activity.contact.TreeViewAdapter;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.patriarchContact.Group;
import com.selritia.oa_school.service.patriarchContact.PatriarchContactService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组树状图界面
 */
public class ClassGroupTreeActivity extends Activity {

	/**
	 * Context for the progress dialog calls made from worker threads.
	 */
	private Activity activity = this;
	private PatriarchContactService pcService = new PatriarchContactService();
	private PageData pageData;

	/**
	 * Built on the UI thread without a Looper argument, so it binds to the main Looper and init
	 * runs where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			init();
		}
	};
	private int nextLevel;
	private long parentId;
	/**
	 * Static so the TreeView side can read the children; it is assigned before message 15 is sent.
	 */
	public static List<TreeElement> childElements;

	private TreeView treeView;

	private int typeId = 1;

	/**
	 * Passed as the parent id of the first request, together with typeId.
	 */
	private long groupId = -1; // 分组id
	private int level = 1; // 默认传入第一级

	private String selectedGroupName = "";
	/**
	 * Submitting before any click stores id 0 and an empty name.
	 */
	private long selectedGroupId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.class_group_tree);

		new TopBar(this).bindData();

		treeView = (TreeView) findViewById(R.id.class_group_tree);

		// 获取类别
		typeId = getIntent().getIntExtra("typeId", 0);

		initView();
		initData();

		getChildElements();
	}

	private void initView() {
		// 提交所选分组
		findViewById(R.id.class_group_tree_summit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Publishes the last clicked node for the calling screen; this Activity
						// returns nothing by result.
						Variable.groupId = selectedGroupId;
						Variable.groupName = selectedGroupName;
						ClassGroupTreeActivity.this.finish();
					}
				});
		
		// 返回所有组别
		findViewById(R.id.class_group_tree_cancle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Variable.groupId = 0;
						Variable.groupName = "所有组别";
						ClassGroupTreeActivity.this.finish();
					}
				});
	}

	private void initData() {
		Util.showDialogProgress(activity, "请稍候", "数据加载中...");
		new UpdateThread().start();
	}

	private void init() {
		List<TreeElement> treeElements = TreeElementParser
				.getTreeElements(treeElementsString);
		treeView.initData(this, treeElements);
	}

	private boolean hasChild = true;
	List<String> treeElementsString = new ArrayList<String>();

	/**
	 * 判断父节点是否为第一级，不是第一级返回false。
	 */
	private boolean isFristLevel(long parentId) {
		int i = 0;
		for (i = 0; i < pageData.getList().size(); i++) {
			if (parentId == ((Group) pageData.getList().get(i)).getGroupId()) {
				return false;
			}
			if (i == pageData.getList().size() - 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @category 点击监听
	 */
	private void getChildElements() {
		TreeView.ParentItemClickListener parentItemClickListener = new TreeView.ParentItemClickListener() {
			public void onParentItemClick(int position, TreeViewAdapter adapter,
					View view, boolean expand) {
				TreeElement parent = ((TreeElement) adapter.getItem(position));

				nextLevel = parent.getLevel() + 1;
				// The node id is the group id text written by groupStr, so it parses back to that
				// long.
				parentId = Long.parseLong(parent.getId());

				// 选中节点的id与name
				selectedGroupId = parentId;
				selectedGroupName = parent.getData().getName();

				adapter.setSelectedItem(parent.getId().toString());

				// Redraws the rows so the new selection highlight shows.
				adapter.notifyDataSetInvalidated();

				// A collapse click only changes the selection; no request is made.
				if (expand) {
					Util.showDialogProgress(activity, "请稍候", "数据加载中...");
					new getChildThread().start();
				}
			}
		};
		treeView.setParentItemClickCallBack(parentItemClickListener);
	}

	/**
	 * Runs on a worker thread so the group request stays off the UI thread. Looper.prepare and
	 * Looper.loop give it a message queue; the Looper is quit first, so the thread ends after the
	 * load.
	 */
	class getChildThread extends Thread {
		@Override
		public void run() {
			Looper.prepare(); // 获得当前线程的消息队列

			getDataDynamic(nextLevel, parentId);

			Util.dismissDialogProgress();
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * 动态获取树节点数据
	 */
	private void getDataDynamic(int level, long parentId) {
		// Drops the previous rows first, so only this parent's children are parsed.
		treeElementsString.clear();
		PageData pd = pcService.getGroupList(0, parentId, 6);

		// A failed request gives null: the node opens with no children.
		if (pd == null)
			pd = new PageData();
		for (int j = 0; j < pd.getList().size(); j++) {
			Group g = (Group) pd.getList().get(j);
			// Children of a level-1 node with id 12 are encoded at level 2 with parent id 12.
			groupStr(level, parentId, g);
		}

		childElements = TreeElementParser.getTreeElements(treeElementsString);
		treeView.mHandler.sendEmptyMessage(15);

	}

	private Long getId(long treeId) {
		return treeId;
	}

	class UpdateThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();

			Log.i("AAA", "typeId:" + typeId + "  groupId:" + groupId);
			pageData = pcService.getGroupList(typeId, groupId, 15);

			// On a failed load no message is sent, so the tree stays empty.
			if (pageData == null) {
				Util.dismissDialogProgress();
			} else {
				int pageSize = pageData.getList().size();
				for (int i = 0; i < pageSize; i++) {
					Group g = (Group) pageData.getList().get(i);

					// 父节点不在列表中的为第一级
					if (isFristLevel(g.getParentId())) {
						System.out.println(g.getGroupId() + "--"
								+ g.getGroupName() + "--" + g.getParentId());
						groupStr(level, 0, g);
					}
				}

				handler.sendEmptyMessage(0);
				Util.dismissDialogProgress();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}
	}

	private void groupStr(int level, long parentId, Group g) {
		long treeId = g.getGroupId();
		String tip = g.getGroupName();
		String tip2 = hasChild + "";

		// Group 7 named A at level 1 under parent 0 becomes 7▕→1▕→0,A,0▕→false▕→true▕→false▕→0.
		treeElementsString.add(treeId + "▕→" + level + "▕→" + 0 + "," + tip
				+ "," + 0 + "▕→" + false + "▕→" + tip2 + "▕→" + false
				+ "▕→" + parentId);
	}
}
