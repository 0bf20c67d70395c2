/*
 * Builds a workflow application form as a scrollable view from a UserForm's items, choosing one
 * widget class per item's display type, and on submit turns the values held in the application's
 * shared dataCollect array and app.tmp entries into a list of key/value maps. The three-argument
 * constructor inflates the layout first, then checks that each item's number equals its index, and
 * only then sizes app.dataCollect to the item count and adds one widget view per item. The submit
 * button checks every widget's isOk flag, collects outputList and signals the handler with 996 on
 * success or 999 when an item holds "null_error"; the delete button sends 997. Callers read the
 * result through getKeyValue as JSON or getValue as maps.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.PageData;
import com.selritia.oa_school.datamodel.userworkflow.UserForm;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemDateTime;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemDefault;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemListBox;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemMacroBase;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemMacroExpand;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemSelectButton;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemSelectList;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemSysSelectList;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemText;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemTime_1;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemTime_2;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemUpLoad;
import com.selritia.oa_school.datamodel.userworkflow.element.UserFormItemBase;
import com.selritia.oa_school.service.userworkflow.UserWorkFlowService;
import com.selritia.oa_school.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormItemFactory_Apply {
	private Context context;
	private ScrollView scrollView;
	private LinearLayout linearLayout;
	private UserFormItemBase formItemBase;
	/**
	 * Holds every widget created by getformItemBaseView, in item order; submit refuses to collect
	 * data unless each one reports isOk.
	 */
	private List<UserFormItemBase> mList = new ArrayList<UserFormItemBase>(); 
	private UserForm form;
	private List<UserFormItem> list;
	/**
	 * Cleared and rebuilt on each submit click; getValue hands out this same list object, so a
	 * caller's reference sees later rebuilds.
	 */
	private ArrayList<Map<String, Object>> outputList = new ArrayList<Map<String, Object>>();
	private View view;
	private Button submit, delete;
	private UserWorkFlowService uService;
	private PageData pageData = new PageData();
	private Handler handler;
	private String title;
	/**
	 * Same array object as app.dataCollect, indexed by item number (equal to list index once
	 * checkFormOutofbounds passes).
	 */
	private String[] dataCollect;
	private App app;
	/**
	 * Set to 0 each time an item's value is added and to 1 when "null_error" is met; read after
	 * the loop to choose between submitting and message 999.
	 */
	private int flag =0;// 1 表示存在出错的数据

	/**
	 * Leaves form, list, view and the buttons unset.
	 */
	FormItemFactory_Apply(Context context) {
		this.context = context;
	}

	FormItemFactory_Apply(Context context, UserForm form, Handler handler) {
		this.context = context;
		this.form = form;
		this.list = form.getItems();
		this.handler = handler;
		// Must run before initData, which adds each item view into the linearLayout found here.
		initLayout();
		
		// When the check fails, app and dataCollect stay null and no item views are added, so the
		// form shows only the empty layout.
		if (checkFormOutofbounds(form)) {
			app = (App) context.getApplicationContext();
			app.dataCollect = new String[list.size()];
			dataCollect = app.dataCollect;
			initData();
		}
	}

	/**
	 * 用于判断Form获得的列表数据是否正确,防止数组越界,每项的number须与其下标一致
	 */
	public Boolean checkFormOutofbounds(UserForm form) {
		List<UserFormItem> list = form.getItems();

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Example: item numbers 0, 1, 3 fail at i = 2; the list is cleared and the title
				// set, and false is returned.
				if (list.get(i).getNumber() != i) {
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

	public View drawView() {
		// Only a null list gets the error background; a list cleared by the check just returns the
		// empty form view.
		if (list == null) {
			addDefaultView();
			return view;
		} else {
			return view;
		}
	}

	private void initData() {
		for (int i = 0; i < list.size(); i++) {
			UserFormItem item = list.get(i);
			View view = getformItemBaseView(context, item); // 获取相应视图布局
			if (linearLayout != null)
				linearLayout.addView(view);
		}

	}

	// 根据表单配置进行不同的选项配置
	private View getformItemBaseView(Context context, UserFormItem item) {
		int displayType=item.getDisplayType();
		System.out.println("displayType--"+displayType);
		// Maps each display type code to a widget class; any code not listed falls through to
		// FormItemDefault.
		switch (displayType) {
		case 1:
		case 2:
		case 3:
		case 101 :
			formItemBase = new FormItemText(context, item);
			Log.i("oggy", "文本文本");
			break;
		case 201:
		case 202:
		case 203:
			formItemBase = new FormItemDateTime(context, item);
			break;
		case 205 :
			formItemBase = new FormItemTime_1(context,item);
			break;
		case 204:
		case 206:
			formItemBase = new FormItemTime_2(context, item);
			break;
		case 303 :
			formItemBase = new FormItemSelectButton(context, item);
			break;
		case 302 :	//多选下拉框
			formItemBase = new FormItemListBox(context, item);
			break;
		case 301 :	//单选下拉框
			android.util.Log.e("relogin", "-----------ggg-------------");
			System.out.println("2222--------"+item.getDisplayType()
					+"    "+item.getMiniOption());
			
			formItemBase = new FormItemSelectList(context, item);
			break;
		case 401 :
		case 407 :
		case 408 :
		case 409 :
		case 410 :
		case 411 :
		case 412 :
		case 413 :
		case 414 :
		case 415 :
		case 461 :
		case 462 :
		case 463 :
		case 464 :
			formItemBase = new FormItemMacroBase(context, item);
			break;
		case 402 :
		case 403 :
		case 404 :
		case 405 :
		case 406 :
		case 431 :
			formItemBase = new FormItemMacroExpand(context, item);
			break;
		case 432 :
		case 433 :
		case 434 :
		case 435 :
		case 436 :
		case 437 :
		case 438 :
		case 439 :
		case 440 :
		case 441 :
		case 442 :
		case 443 :
		case 444 :
		case 445 :
			formItemBase = new FormItemSysSelectList(context, item);
			break;
		case 601 :
		case 602 :
			formItemBase = new FormItemUpLoad(context, item);
			break;
		default:
			formItemBase = new FormItemDefault(context, item);
			break;
		}

		// Recorded in the same order as the items so the submit check covers each one.
		mList.add(formItemBase);
		return formItemBase.drawView();
	}


	/**
	 * 更改提交按钮的文本和设置是否存在删除按钮
	 */
	public void btnSetText(String submitText, String deleteText) {
		// An empty delete text hides the delete button and gives submit a fixed width of 130
		// pixels, centred.
		if ("".equals(deleteText)) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(130,LinearLayout.LayoutParams.WRAP_CONTENT);
			submit.setLayoutParams(lp);
			submit.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			delete.setVisibility(View.GONE);
		}
		submit.setText(submitText);
		delete.setText(deleteText);
	}

	// 初始化视图布局
	private void initLayout() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_base,null);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		submit = (Button) view.findViewById(R.id.btn_submit);
		delete = (Button) view.findViewById(R.id.btn_delete);
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//----------判断输入是否合法----------------
				for(UserFormItemBase ufi :mList){
						// The first widget whose isOk is false shows the toast and ends the click
						// before any data is read.
						if(ufi.isOk==true){
						}else{
							Toast.makeText(context, "您填写的格式有误，请检查", Toast.LENGTH_SHORT).show();
							return ;
						}	
				}
				//-----------------------------------------------
				if (list != null) {
					outputList.clear(); // 清楚上次输出的数据
					for(int i=0;i<list.size();i++){
						Map<String, Object> map = new HashMap<String, Object>();
						int displayType=list.get(i).getDisplayType();
						// For these types the value is taken as it stands, so an empty string is
						// still added, and extra obj_one/obj_two values may come from app.tmp; the
						// other types are added only when their value is non-empty.
						if(displayType==301
								||	displayType==302
								||	displayType==303
								||	displayType==401
								
								||	displayType==412
								||	displayType==413
								||	displayType==414
								
								||	displayType==402
								||	displayType==403
								||	displayType==404
								||	displayType==405
								||	displayType==406
								
								||	displayType==431
								||	displayType==432
								||	displayType==433
								||	displayType==434
								||	displayType==435
								||	displayType==436
								
								||	displayType==442
								||	displayType==443
								||	displayType==444
								||	displayType==445
								
								||	displayType==601
								||	displayType==602

						){  //下拉框之类的特殊情况,值要从这里去取
							String currentData=dataCollect[i];
							if(currentData!=null){
								if(currentData.equals("null_error")){
									flag=1;
									System.out.println("数据出错开始---1111-"+currentData+"  :  "+displayType);
									// Breaking out leaves later items uncollected and outputList
									// partly filled; flag = 1 then routes to message 999.
									break;
								}else{
									flag=0;
									map.put("displayType", list.get(i).getDisplayType());
									map.put("key", list.get(i).getNameStr());
									map.put("value", currentData);
									
									// A type-445 item with a non-empty value skips the app.tmp
									// lookup and keeps only displayType, key and value.
									if(displayType == 445
											&&!"".equals(currentData)){
										
									}else{
										// app.tmp 中每项格式为 number;obj_one;obj_two
										for(int j=0;j<app.tmp.size();j++){
											// Each entry must split into at least three parts or
											// the indexing throws. Example: "3;a;b" adds obj_one
											// "a" and obj_two "b" to item number 3; when several
											// entries share a number, the last one wins because
											// put overwrites.
											String	[]	total=app.tmp.get(j).split(";");
											String number = total[0];
											String obj_one = total[1];
											String obj_two = total[2];
											
											Utils.showLog("gg", "displayType:"+displayType
													+"------number:"+number
													+"------obj_one:"+obj_one
													+"------obj_two:"+obj_two);
											
											if(number.equals(list.get(i).getNumber()+"")){
												System.out.println("读取明细为[1,4]的数据"
														+"    displayType:"+displayType
														+"  number:"+number+"  key:"+obj_one+"  value:"+obj_two);
												map.put("obj_one", obj_one);
												map.put("obj_two", obj_two);
											}
											
										}
									}
									outputList.add(map);	
								}
							}
						}else{
							if(dataCollect[i]!=null&& dataCollect[i].length()!=0){
								if(dataCollect[i].equals("null_error")){
									flag=1;
									System.out.println("数据出错开始--2222--"+dataCollect[i]+"  :  "+displayType);
									break;
								}else{
									flag=0;
									map.put("displayType", list.get(i).getDisplayType());
									map.put("key", list.get(i).getNameStr());
									map.put("value", dataCollect[i]);
									outputList.add(map);
									System.out.println("读取明细为[0,2,3]的数据"
										+"  displayType:"+displayType+"  key:"+list.get(i).getNameStr()+"  value:"+dataCollect[i]);	
								}
							}
						}
					}
					
					// Success posts 996, then wipes the shared values, app.tmp and the item list,
					// so a repeated click collects no items.
					if(flag==0){
						submitThread();
						
						//清空dataCollect里面的数据,和表单信息
						for(int j=0;j<app.dataCollect.length;j++){
							app.dataCollect[j]="";
							dataCollect[j]="";
						}
						app.tmp.clear();
						list.clear();
					}else{
						handler.sendEmptyMessage(999);
					}
				} else {
					Utils.showToast((Activity)context, "表单内容为空,请重新下载...");
				}
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(997);
			}
		});
		
	}
	
	/**
	 * The thread only posts 996 to the handler; whoever owns the handler carries out the actual
	 * submission.
	 */
	private void submitThread() {
		new updataThread().start();
	}
	
	class updataThread extends Thread{
		public void run() {
			handler.sendEmptyMessage(996);
		}
	}

	/**
	 * Shows the error background; the returned layout is ignored by drawView, which returns the
	 * inflated root view.
	 */
	private View addDefaultView() {
		scrollView.setBackgroundResource(R.drawable.workflow_write_error);
		return linearLayout;
	}

	// ==============输出模块===========================================
	/**
	 * 将List转换为Json格式
	 */
	private String listToString(List<Map<String, Object>> data) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic list-of-maps type so Gson serializes
		// each map's entries.
		Type listType = new TypeToken<List<Map<String, Object>>>() {
		}.getType();
		return gson.toJson(data, listType);
	}

	/**
	 * 获取当前表单Json数据
	 */
	public String getKeyValue() {
		// JSON of the most recently collected outputList; before any successful collection it is
		// "[]".
		return listToString(outputList);
	}
	
	/**
	 * 获取当前表单的Key Value格式
	 */
	public List<Map<String, Object>> getValue() {
		return this.outputList;
	}
	
}
