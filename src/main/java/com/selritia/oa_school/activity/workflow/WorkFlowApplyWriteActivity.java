/*
 * Loads the form fields of one workflow on a background thread and turns them into a view that the
 * user fills in. The thread copies each FormItem, normalises its required flag into isRequest and
 * isCheck, wraps the copies in a Form, and has FormItemFactory draw the view. The thread then
 * sends message 0, and the main-thread handler attaches that view and closes the loading dialog.
 * The handler is also passed to FormItemFactory, and it handles codes 100, 120 and 121 by opening
 * the completion screen, returning to WorkFlowActivity with a toast, or warning about empty
 * required fields.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.workflow.Form;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程表单填写界面
 */
public class WorkFlowApplyWriteActivity extends Activity {
	private Activity activity;
	private List<FormItem> list = new ArrayList<FormItem>();
	private PageData pageData = new PageData();
	private LinearLayout layout;
	private View v;
	private FormItemFactory factory;

	private Long id;
	private long nodeId;
	private TextView flow_content;
	private Button delete, save, submit;
	private WorkFlowService wService;
	private App app;
	/**
	 * Code 0 is the only one sent by DataThread; the content view set in onCreate is shown until
	 * it arrives.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The layout inflated off-screen by the thread only becomes visible here, and
				// setContentView replaces the placeholder layout.
				layout.addView(v);
				setContentView(layout);

				// 实例化TopBar
				TopBar topbar = new TopBar(activity);
				topbar.bindData();

				Util.dismissDialogProgress();
				break;
			case 100:
				Intent intent = new Intent(activity, WorkFlowApplyCompleteActivity.class);
				intent.putExtra("nodeId", nodeId);
				startActivity(intent);
				break;
			case 120:
				Utils.showToast(activity, "表单内容为空，请重新下载...");
				Intent intent2 = new Intent(activity, WorkFlowActivity.class);
				startActivity(intent2);
				break;
			case 121:
				Utils.showToast(activity, "必填项不能为空...");
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Shared with DataThread and reset for every item, so the last item's flags are the ones left
	 * in these fields.
	 */
	private int isCheck = 0;// 选择框是否有值
	private int isRequest = 0;// 是否必填

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏窗口的标题栏
		activity = this;
		wService = new WorkFlowService(activity);
		app = (App) getApplicationContext();

		// 获取携带的值，id
		final Intent intent = getIntent();
		// A missing workflowId extra gives -1 and a missing nodeId gives 0; both are read as long
		// extras.
		id = intent.getLongExtra("workflowId", -1);
		nodeId = intent.getLongExtra("nodeId", 0);

		// The load thread starts before setContentView, so the placeholder layout shows under the
		// progress dialog until message 0 replaces it.
		initView();

		setContentView(R.layout.workflow_apply_write);
	}

	private void initView() {
		Util.showDialogProgress(activity, "请稍侯", "数据加载中...");

		DataThread thread = new DataThread();
		thread.start();
	}

	@Override
	protected void onResume() {
		app.aList.add(activity);
		super.onResume();
	}

	/**
	 * 在新线程中获取数据
	 */
	class DataThread extends Thread {

		@Override
		public void run() {
			// Inflated with no parent, so it is not attached until the handler adds v and sets it
			// as the content view.
			layout = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.workflow_apply_write, null);
			pageData = wService
					.getFormItemList(2, id, 1);// 根据流程id获取表单项列表
			if (pageData != null) {
				for (int i = 0; i < pageData.getList().size(); i++) {
					FormItem formItem = (FormItem) pageData.getList().get(i);
					// Resetting both flags keeps one item's required state from carrying into the
					// next.
					isRequest = 0;
					isCheck = 0;
					// Only two codes set flags: 1 gives isRequest 1 and isCheck 0, and 3 gives
					// both 1. Any other value, such as 2, leaves both at 0.
					switch (formItem.getIsRequired()) {
					case 1:// 必填
						isRequest = 1;
						break;
					case 3:// 必填，checkbox是否有选项
						isRequest = 1;
						isCheck = 1;
						break;
					}
					// The loop index i becomes the first constructor argument, so the copies are
					// numbered 0, 1, 2 in server order.
					list.add(new FormItem(i, formItem.getDisplayType(),
							formItem.getName(), formItem.getNameStr(),
							formItem.getDefaultValue(), formItem.getAddDate(),
							formItem.getInputType(), formItem.getFieldLength(),
							isRequest, isCheck, formItem.getMaxLines(),formItem.getMaxValue(),formItem.getMinValue()));
				}
			} else {
				Log.v("错误提示", "getFormItemList()为空");
			}
			// When the service returned null, the list is empty, yet a Form is still built and
			// drawn.
			Form form = new Form(12, list);
			factory = new FormItemFactory(activity, form, handler, id, wService);
			v = factory.drawView();

			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Empties the shared item list when the screen is destroyed.
		if (list != null) {
			list.clear();
		}
		super.onDestroy();
	}

}
