/*
 * Builds a scrollable workflow form screen from a Form's items and submits what the user entered.
 * The constructor inflates the base layout and wires the submit and delete buttons. Then, only if
 * every item's number matches its position, it allocates one String slot per item on the App
 * object and adds a view for each item whose display type is recognized. When submit is pressed,
 * the filled slots are read back and turned into key/value maps. A background thread saves them
 * and reports the outcome to the caller's Handler with message 100 or 120, while a rejected entry
 * sends 121.
 */
package com.selritia.oa_school.activity.workflow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.workflow.Form;
import com.selritia.oa_school.datamodel.workflow.FormItem;
import com.selritia.oa_school.datamodel.workflow.element.FormItemBase;
import com.selritia.oa_school.datamodel.workflow.element.FormItemDateTime;
import com.selritia.oa_school.datamodel.workflow.element.FormItemSelectButton;
import com.selritia.oa_school.datamodel.workflow.element.FormItemSelectList;
import com.selritia.oa_school.datamodel.workflow.element.FormItemSysSelectList;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextBoxDigital;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextBoxDomainname;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextBoxEmail;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextBoxFloatingpoint;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextBoxInterger;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextBoxSimple;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextBoxURL;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextBoxWord;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTextField;
import com.selritia.oa_school.datamodel.workflow.element.FormItemTime;
import com.selritia.oa_school.datamodel.workflow.element.FormItemUpLoad;
import com.selritia.oa_school.db.workflow.WorkFlowControler;
import com.selritia.oa_school.service.workflow.WorkFlowService;
import com.selritia.oa_school.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 根据表单项数据进行分发，动态加载布局
 *
 */
public class FormItemFactory {

	private List<FormItem> list;
	private LinearLayout linearLayout;
	private ScrollView scrollView;
	private View view;
	private FormItemBase formItemBase;
	private Context context;
	/**
	 * Cleared and refilled on each submit click, then handed to saveWorkflowDataCustom by the
	 * upload thread.
	 */
	private ArrayList<Map<String, Object>> outputList = new ArrayList<Map<String,Object>>();
	private String title;
	private PageData pageData = new PageData();
	/**
	 * Set to 1 when a submitted entry is the marker "null_error" and to 0 for any other non-empty
	 * entry; decides between saving and sending message 121.
	 */
	private int flag=0;
	private WorkFlowControler workFlowControler;
	
	private long id;
	private WorkFlowService wService;
	/**
	 * Same array as App.dataCollect, one slot per form item by index; stays null when the form
	 * check fails.
	 */
	private String[] dataCollect;
	private Handler handler;
	
	private Form form;
	
	/**
	 * Only sets the context and controller; list, view and the layout fields stay unset.
	 */
	FormItemFactory(Context context) {
		this.context = context;
		workFlowControler = new WorkFlowControler(context);
	}

	/**
	 * initLayout must run before initData, because initData adds each item view into the
	 * linearLayout that initLayout looks up.
	 */
	FormItemFactory(Context context, Form form,Handler handler,long id,WorkFlowService wService) {
		this.context = context;
		this.form = form;
		list = form.getItems();
		this.wService =wService;
		this.id = id;
		this.handler = handler;

		initLayout();
		

		// Data slots and item views are created only when the form passes the index check.
		if (checkFormOutofbounds(form)) {
			
			App app = (App) context.getApplicationContext();
			// Sized to the item count so the item at index i owns slot i, e.g. three items give
			// slots 0 to 2.
			app.dataCollect = new String[list.size()];
			dataCollect = app.dataCollect;

			workFlowControler = new WorkFlowControler(context);

			initData();

		}

	}

	

	/**
	 * Returns true only when items exist and each item's number equals its index: numbers 0,1,2
	 * pass, while 0,2 fail at index 1. On failure it sets title to an error text, and on a
	 * mismatch it also clears the item list it read.
	 */
	public Boolean checkFormOutofbounds(Form form) {
		
		List<FormItem> list = form.getItems();
		
		if (list != null) {

			for (int i = 0; i < list.size(); i++) {



				if (list.get(i).getNumber() == i) {


					continue;

				} else {

					Log.v("错误提示--FormItemFactory", "表单数据出错");

					list.clear();
					title = "数据格式错误,请重传...";
					return false;
				}

			}

			return true;
			
		} else {
			Log.v("错误提示--FormItemFactory", "表单数据为空");
			title = "表单数据为空,请重传...";
			return false;
		}
		
		


	}
	
	/**
	 * Returns the same inflated root either way; a null item list only switches the scroll area to
	 * the error background first.
	 */
	public View drawView(){
		
		if(list==null){
			addDefaultView();
			return view;
		}else{
			return view;
		}
		

	}
	
	
	/*
	 * 初始化数据控空间
	 */
	private void initData() {

		// Picks one view class per display type, e.g. 31 gives FormItemDateTime and 620 gives
		// FormItemSysSelectList; types matching no branch add nothing.
		for (int i = 0; i < list.size(); i++) {

			FormItem flowDispFormItem = list.get(i);
			// Reset on each pass so an unrecognized type stays null and is skipped instead of
			// reusing the previous item's object.
			formItemBase = null;

			int displayType = flowDispFormItem.getDisplayType();
			System.out.println("displayType--" + displayType);
			

			/*
			 * 单行文本框
			 */
			if (displayType == 10) {

				formItemBase = new FormItemTextBoxSimple(context, flowDispFormItem);

			}

			/*
			 * 多行文本框
			 */
			if (displayType == 11) {

				formItemBase = new FormItemTextBoxWord(context, flowDispFormItem);

			}

			/*
			 * 验证文本框
			 */

			if (displayType == 12) {

				formItemBase = new FormItemTextBoxInterger(context, flowDispFormItem);

			}


			if (displayType == 13) {

				formItemBase = new FormItemTextBoxFloatingpoint(context,
						flowDispFormItem);

			}

			if (displayType == 14) {

				formItemBase = new FormItemTextBoxDigital(context, flowDispFormItem);

			}

			if (displayType == 15) {

				formItemBase = new FormItemTextBoxURL(context, flowDispFormItem);

			}

			if (displayType == 16) {

				formItemBase = new FormItemTextBoxEmail(context, flowDispFormItem);

			}

			if (displayType == 17) {

				formItemBase = new FormItemTextBoxDomainname(
						context, flowDispFormItem);

			}

			/*
			 * 说明栏
			 */
			if (displayType == 20) {

				formItemBase = new FormItemTextField(context, flowDispFormItem);

			}

			/*
			 * 日期时间选择栏
			 */
			if (displayType == 30 || displayType == 31 || displayType == 32) {

				// Codes 30, 31 and 32 share one class, as do 33 to 35 for FormItemTime below.
				formItemBase = new FormItemDateTime(context, flowDispFormItem);

			}

			/*
			 * 时间选择栏
			 */
			if (displayType == 33 || displayType == 34 || displayType == 35) {

				formItemBase = new FormItemTime(context, flowDispFormItem);

			}
			/*
			 * button选择框
			 */
			if (displayType == 41 || displayType == 40) {

				formItemBase = new FormItemSelectButton(context,
						flowDispFormItem);

			}

			/*
			 * 列表选择框
			 */
			if (displayType == 45 || displayType == 44) {

				formItemBase = new FormItemSelectList(context,flowDispFormItem);

			}

			/*
			 * 人员选择框
			 */
			if (displayType == 610 || displayType == 611) {

				// Every selector pair from 610 through 661 builds the same FormItemSysSelectList;
				// the item itself carries the type.
				formItemBase = new FormItemSysSelectList(context, flowDispFormItem);

			}

			/*
			 * 角色选择框
			 */
			if (displayType == 620 || displayType == 621) {

				formItemBase = new FormItemSysSelectList(context, flowDispFormItem);

			}

			/*
			 * 部门选择框
			 */
			if (displayType == 630 || displayType == 631) {

				formItemBase = new FormItemSysSelectList(context, flowDispFormItem);

			}

			/*
			 * 岗位选择框
			 */
			if (displayType == 640 || displayType == 641) {

				formItemBase = new FormItemSysSelectList(context, flowDispFormItem);

			}

			/*
			 * 职务选择框
			 */
			if (displayType == 650 || displayType == 651) {

				formItemBase = new FormItemSysSelectList(context, flowDispFormItem);

			}

			/*
			 * 主题选择框
			 */
			if (displayType == 660 || displayType == 661) {

				formItemBase = new FormItemSysSelectList(context, flowDispFormItem);

			}

			

			/*
			 * 文件上传框
			 */
			if (displayType == 70 || displayType == 71) {

				formItemBase = new FormItemUpLoad(context, flowDispFormItem);

			}

			
			
			// Unrecognized display types get no view, so the layout can hold fewer views than
			// there are slots.
			if (formItemBase == null) {
				continue;
			}
			View view = formItemBase.drawView();

			linearLayout.addView(view);

		}

	}

	/*
	 * 初始布局
	 */
	private void initLayout() {

		// Inflated without a parent, so the caller must attach the returned root itself.
		view = LayoutInflater.from(context).inflate(
				R.layout.formitem_base, null);

		scrollView = (ScrollView) view.findViewById(R.id.scrollview);

		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
		Button btnDelete = (Button) view.findViewById(R.id.btn_delete);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (list != null) {
					
					// Cleared first so repeated clicks do not send entries twice.
					outputList.clear();
					
					for (int i = 0; i < list.size(); i++) {
						
						Map<String, Object> map = new HashMap<String, Object>();

						System.out.println("全部数据dataCollect[" + i + "]---" + dataCollect[i]);
						
						// Null or empty slots are skipped: they are not sent and leave flag
						// unchanged.
						if (dataCollect[i] != null
								&& dataCollect[i].length() != 0) {

							// The "null_error" marker stops the scan, and nothing is saved.
							if (dataCollect[i].equals("null_error")) {

								flag = 1;

								break;

							} else {

								flag = 0;

								map.put("key", list.get(i).getNameStr());
								map.put("value", dataCollect[i]);

								System.out.println("------提交数据key:"
										+ list.get(i).getNameStr()
										+ "----value:" + dataCollect[i]);

								outputList.add(map);

							}

						}

					}

					if (flag == 0) {

						submitThread();

					} else {
						// Message 121 tells the handler that an entry was rejected.
						handler.sendEmptyMessage( 121 );
					}
					
				}else{
					// The cast requires that this factory was built with an Activity as its
					// context.
					Utils.showToast( (Activity)context , "表单内容为空,请重新下载..." );
				}

				

			}
		});
										
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((Activity) context).finish();

			}
		});

	}
	
	/**
	 * The save runs off the calling thread, and its result comes back only through handler
	 * messages.
	 */
	private void submitThread(){
		updataThread run = new updataThread();
		run.start();
	}
	class  updataThread extends Thread{
		@Override
		public void run(){
			 
			// A return value of 1 counts as success and sends 100; anything else sends 120.
			if( wService.saveWorkflowDataCustom(1, id, outputList) == 1){
				handler.sendEmptyMessage( 100 );
			}else{
				Log.v("错误提示", "提交失败");
				handler.sendEmptyMessage( 120 );
			}  
			
		}
	}  

	
	/**
	 * The returned layout is ignored by drawView, which only needs the background change.
	 */
	private View addDefaultView() {

		scrollView.setBackgroundResource(R.drawable.workflow_write_error);

		return linearLayout;
	}

	/**
	 * Gson needs the TypeToken to serialize the generic list, giving a JSON array of objects, one
	 * per map.
	 */
	private String listToString(List<HashMap> outputList) {

		Gson gson = new Gson();

		Type type = new TypeToken<List<HashMap>>() {
		}.getType();

		String json = gson.toJson(outputList, type);

		return json;
	}


}
