/*
 * Shows a document's workflow steps as a list, and lets the user choose to pass it forward or send
 * it back, write an opinion, toggle an SMS notice and submit. Loading runs in UpdateThread, which
 * fetches the node data and posts the row-building to the main thread; message 0 then refreshes
 * the adapter. Submitting runs on a new thread, which shows the progress bar, calls getPassReturn
 * and reports back to the handler. The rows, currentNodeId and the two step labels are shared by
 * the loader, the radio listener, the adapter and submit.
 */
package com.selritia.oa_school.activity.yangdongdocument;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.BaseActivity;
import com.selritia.oa_school.datamodel.yangdongDocument.Node;
import com.selritia.oa_school.datamodel.yangdongDocument.YdDocument;
import com.selritia.oa_school.service.yangdongdocument.YdDocumentService;
import com.selritia.oa_school.util.AndroidWorkaround;
import com.selritia.oa_school.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YdSendDocTranspondActivity extends BaseActivity {

	private LayoutInflater inflater;
	/**
	 * One map per workflow step, with keys currentNodeId, nodeId, step, pizhu, stepId and fuzeren.
	 * It is filled on the main thread by initProcessList and read by ListAdapter.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Map<String, Object> hashMap;
	private CheckBox cb_isSendMsg;
	private EditText edit_opinion;  // 编辑办理意见
	private RadioGroup mRadioGroup;
	private Button btn_submit;  // 提交
	private Button btn_cancel;  // 取消
	/**
	 * isPass and isReturn are kept opposite by the radio listener, but only isPass is passed to
	 * the service.
	 */
	private boolean isSendMsg = true; // 是否发送短信息
	private boolean isPass = true; // 流程装批或返回
	private boolean isReturn = false; // 流程回退
	public ProgressBar progressBar;  // 进度条
	private TextView txt_nextStep;  // 下一步骤
	/**
	 * currentNodeId stays 0 until initProcessList finds node data; docId is 0 when the intent has
	 * no "docId" extra.
	 */
	private long docId = 0,currentNodeId = 0;  // 公文id
	private YdDocumentService service;
	/**
	 * These are "step/fuzeren" labels for txt_nextStep, built in initProcessList, and they stay
	 * empty if no row matches the current node.
	 */
	private String nextStep_next = "";
	private String nextStep_return = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yangdong_doc_transpond);
		// The parent activity is the Context for the service and the toasts.
		activity = getParent();
		if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {// 显示虚拟按键的代码
			AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
		}
		service = new YdDocumentService(activity);
		docId = this.getIntent().getLongExtra("docId", 0);
		Log.d("阳东公文", "YdSendDocTranspondActivity--docId:"+docId);
		init();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first stops each resume from appending a second copy of every row when the data
		// reloads.
		list.clear();
		initData();
	}

	private void init() {
		cb_isSendMsg = (CheckBox)findViewById(R.id.cbx_isSend); // 勾选是否发送短信息通知负责人
		edit_opinion = (EditText)findViewById(R.id.edit_opinion); // 编辑办理意见
		mRadioGroup = (RadioGroup)findViewById(R.id.mRadioGroup); // 流转方式
		btn_submit = (Button)findViewById(R.id.btn_submit); // 提交
		btn_cancel = (Button)findViewById(R.id.btn_cancel); // 取消
		progressBar = (ProgressBar)findViewById(R.id.submit_progressbar);
		txt_nextStep = (TextView)findViewById(R.id.txt_nextStep); // 下一步骤
		// Selection is what lets a TextView marquee scroll.
		txt_nextStep.setSelected(true);
		// 监听选中发送短信息
		cb_isSendMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isSendMsg = true;
				} else {
					isSendMsg = false;
				}
			}
		});
		// 监听流转方式选中事件
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A cleared group reports -1, which matches neither branch, so the flags stay as
				// they were.
				if (checkedId == R.id.rb_pass) {
					isPass = true;
					isReturn = false;
					txt_nextStep.setText(nextStep_next);
				} else if (checkedId == R.id.rb_return) {
					isReturn = true;
					isPass = false;
					txt_nextStep.setText(nextStep_return);
				}
			}
		});
		// 点击确定，提交
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("公文办理", "currentNodeId:" + currentNodeId + ",isPass:" + isPass + ",isSendMsg:" + isSendMsg + ", edit_opinion.getText().toString():" + edit_opinion.getText().toString());
				submit();
			}
		});
		// 点击取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void submit() {
		(new Thread(new Runnable() {
			public void run() {
				// The progress toggle is posted to the main looper because this runnable runs on a
				// worker thread; the service call below stays off the UI thread.
				Handler localHandler = new Handler(Looper.getMainLooper());
				localHandler.post(new Runnable() {
					public void run() {
						changeLoginProgressBarStat();
					}
				});
				// A result of -1 means failure; any other value counts as success.
				int result = service.getPassReturn(currentNodeId, isPass, isSendMsg, edit_opinion.getText().toString());
				if (result != -1) {
					handler.sendEmptyMessage(22754);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		})).start();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new ListAdapter();
		setListAdapter(adapter);
	}

	/**
	 * This handler is created during field init on the UI thread, so it handles messages there: 0
	 * refreshes the list, 22754 means success and -1 means failure. Both result branches call
	 * changeLoginProgressBarStat to undo the toggle made at submit start.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case 0:  adapter.notifyDataSetChanged();
				break;
			case 22754:// 已提交
				changeLoginProgressBarStat();
				Toast.makeText(activity, "提交成功！", Toast.LENGTH_SHORT).show();
				finish();
				adapter.notifyDataSetChanged();
				break;
			case -1:// 提交失败
				changeLoginProgressBarStat();
				Toast.makeText(activity, "提交失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected Thread getThread() {
		// Each call gives a fresh thread, because a Thread can only be started once.
		return new UpdateThread();
	}
	
	class UpdateThread extends Thread {
		public void run() {
			// initProcessList posts its runnable to the main looper before message 0 is sent, so
			// the rows exist before notifyDataSetChanged runs.
			initProcessList();
			handler.sendEmptyMessage(0);
			Util.dismissDialogProgress();
		}
	}
	
	private void initProcessList() {
		// getNode runs on the calling worker thread; only its result is handed to the main thread,
		// where the list and views are changed.
		final YdDocument ydDocument = service.getNode(docId);
		Handler localHandler = new Handler(Looper.getMainLooper());
		localHandler.post(new Runnable() {
			public void run() {
				// A null document or an empty node list leaves the rows empty and both labels
				// unchanged.
				if (ydDocument != null) {
					currentNodeId = ydDocument.getCurrentNodeId(); // 当前步骤id
					List<Node> nodeList = ydDocument.getNodeList();
					if (nodeList != null && nodeList.size() > 0) {
						for (int i = 0; i < nodeList.size(); i++) {
							hashMap = new HashMap<String, Object>();
							hashMap.put("currentNodeId", currentNodeId); // 当前步骤id
							hashMap.put("nodeId", nodeList.get(i).getNodeId()); // 步骤id
							hashMap.put("step", nodeList.get(i).getNodeName()); // 步骤名
							hashMap.put("pizhu", nodeList.get(i).getNote()); // 批注
							hashMap.put("stepId", nodeList.get(i).getStep() + "");
							hashMap.put("fuzeren", nodeList.get(i).getPrincipal()); // 步骤负责人
							list.add(hashMap);
						}
						
						// The return label always comes from the first row, and the next label
						// from the row after the current one. Example: with 3 rows and the current
						// node at index 1, return uses row 0 and next uses row 2. If the current
						// node is the last row, nextStep_next keeps its earlier value.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).get("nodeId").equals(list.get(i).get("currentNodeId"))) { // 当前步骤
								nextStep_return = list.get(0).get("step").toString()
										+ "/" + list.get(0).get("fuzeren").toString();
								if (i < list.size() - 1) {
									nextStep_next = list.get(i+1).get("step").toString()
											+ "/" + list.get(i+1).get("fuzeren").toString();
									txt_nextStep.setText(nextStep_next);
								}
							}
						}
					}

				}

			}
		});
	}
	
	// 修改加载框是否显示
	private void changeLoginProgressBarStat() {
		// This is a toggle, not a setter, so calls must pair up: one when a submit starts and one
		// when its result arrives.
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
			btn_submit.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter reads the shared row list directly; getItem returns only the position, not the
	 * row map.
	 */
	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// The inflater is fetched lazily on first use and kept in the activity field.
			if (inflater == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if (convertView == null) {
				// Recycled views are reused, so every property set below must be set in both
				// cases.
				convertView = inflater.inflate(R.layout.yangdong_flow_detail_item, null);
			}
			TextView txt_step = (TextView)convertView.findViewById(R.id.txt_step); // 步骤名
			TextView txt_pizhu = (TextView)convertView.findViewById(R.id.txt_pizhu); // 批注
			TextView txt_fuzeren = (TextView)convertView.findViewById(R.id.txt_fuzeren); // 负责人
			// Current-step rows are red and the rest are dark gray. Both branches set the color so
			// a recycled view does not keep a red it was given earlier.
			if (list.get(position).get("nodeId").equals(list.get(position).get("currentNodeId"))) { // 当前步骤
				txt_step.setTextColor(Color.RED);
				txt_pizhu.setTextColor(Color.RED);
				txt_fuzeren.setTextColor(Color.RED);
			} else {
				txt_step.setTextColor(Color.parseColor("#ff444444"));
				txt_pizhu.setTextColor(Color.parseColor("#ff444444"));
				txt_fuzeren.setTextColor(Color.parseColor("#ff444444"));
			}
			// 点击条目，弹出对话框
			txt_step.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!list.get(position).get("step").toString().equals("")) {
						Util.showDialog3(getParent(), list.get(position).get("step").toString(), "步骤", new Runnable() {
							public void run() {
							}
						});
					}
				}
			});
			txt_pizhu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!list.get(position).get("pizhu").toString().equals("")) {
						Util.showDialog3(getParent(), list.get(position).get("pizhu").toString(), "批注", new Runnable() {
							public void run() {
							}
						});
					}
				}
			});
			txt_fuzeren.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!list.get(position).get("fuzeren").toString().equals("")) {
						Util.showDialog3(getParent(), list.get(position).get("fuzeren").toString(), "负责人", new Runnable() {
							public void run() {
							}
						});
					}
						
				}
			});
			txt_step.setText(list.get(position).get("step").toString());
			txt_pizhu.setText(list.get(position).get("pizhu").toString());
			txt_fuzeren.setText(list.get(position).get("fuzeren").toString());

			// Each cell is selected so that long text can scroll as a marquee.
			txt_step.setSelected(true);
			txt_pizhu.setSelected(true);
			txt_fuzeren.setSelected(true);
			return convertView;
		}
	}
	
}
