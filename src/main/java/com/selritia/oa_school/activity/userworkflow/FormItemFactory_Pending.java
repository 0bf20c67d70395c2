/*
 * Builds a scrollable form screen from a UserForm's items, with one widget per item chosen by its
 * display type, and turns the entered values into a list of maps on submit. The form-taking
 * constructor inflates the layout and checks item numbering. It then allocates the shared
 * App.dataCollect array with one slot per item, and only then creates the widgets. On submit, slot
 * i is read back for item i and paired with any matching app.tmp entry, and the result is kept in
 * outputList. The handler gets 996 on success, 999 when a slot holds "null_error", and 997 on
 * delete.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserForm;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.datamodel.userworkflow.element.FormItemDateTime;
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
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormItemFactory_Pending {
	private final String tag = "userWorkFlow";
	private Context context;
	private List<UserFormItem> list;
	private ScrollView scrollView;
	private LinearLayout linearLayout;
	private UserFormItemBase formItemBase;
	private UserForm form;
	private Button submit;
	private Button delete;
	private String title;
	private View view;
	private Handler handler;
	/**
	 * Holds the same array object as app.dataCollect once the numbering check passes; slot i
	 * belongs to item i, and the string "null_error" in any scanned slot blocks submission.
	 */
	private String[] dataCollect;
	private ArrayList<Map<String, Object>> outputList = new ArrayList<Map<String, Object>>();
	/**
	 * Result of the last submit scan: 0 lets submission go ahead, 1 means an error marker was
	 * found. It is reset only when an item is read, so a click that reads no item keeps the
	 * previous value.
	 */
	private int flag=0;
	private App app;
	private int isAlreadyAcceptWork =0;
	
	FormItemFactory_Pending(Context context){
		this.context = context;
	}
	/**
	 * Order matters: initLayout must run first because initData adds widgets to linearLayout. If
	 * the numbering check fails, no widgets are added and app stays null, so submit shows the
	 * empty-form toast.
	 */
	FormItemFactory_Pending(Context context, UserForm form, Handler handler){
		this.context = context;
		this.form = form;
		this.list = form.getItems();
		this.handler = handler;
		initLayout(); //加载布局
		if(checkFormOutofbounds(form)){  //判断表单
			app = (App) context.getApplicationContext();
			app.dataCollect = new String[list.size()];
			dataCollect = app .dataCollect;
			initData();   //加载
		}
	}
	/**
	 * 检查number字段是否正确
	 * @param form
	 * 
	 */
	public Boolean checkFormOutofbounds(UserForm form){
		// Item numbers must equal their positions (0, 1, 2, ...) because submit indexes
		// dataCollect by position and matches app.tmp by number. With numbers 0, 1, 3 the check
		// fails at index 2, empties the list and stores an error title; a null list also fails.
		List<UserFormItem> list = form.getItems();
		if(list != null){
			for(int i=0; i<list.size(); i++){
				Log.i("userform", list.get(i).toString());
				if(list.get(i).getNumber() != i){ //判断number是连续的
					list.clear();
					title = "数据格式错误,请重传...";
					return false;
				}
			}
			return true;
		}
		title = "表单数据为空,请重传...";
		return false;
	}
	/**
	 * Only a null item list gets the error background; a list emptied by the numbering check
	 * returns the layout with no widgets.
	 */
	public View drawView(){
		if(list == null){
			addDefaultView();
		}
		return view;
	}
	private void initData() {
		// formItemBase is reset each pass, so an unmatched displayType reaches the null branch.
		View view = null;
		System.out.println("initData被访问了");
		for (int i = 0; i < list.size(); i++) {
			
			UserFormItem userFormItem = list.get(i);
			formItemBase = null;
			int displayType = userFormItem.getDisplayType();
			System.out.println("displayType--"+displayType);
			// 开始判定每一个字段的类型
			switch (displayType) {
			// A type with no case, such as 0, leaves formItemBase null, so that item gets no
			// widget while its dataCollect slot still exists.
			case 1:
			case 2:
				formItemBase = new FormItemText(context,userFormItem);
				break;
			case 3:
				formItemBase = new FormItemText(context,userFormItem);
				break;
			case 101:
				formItemBase = new FormItemText(context,userFormItem);
				break;
			case 202:
				formItemBase = new FormItemDateTime(context,userFormItem);
				break;
			case 201:
				formItemBase = new FormItemDateTime(context,userFormItem);
				break;
			case 203:
				formItemBase = new FormItemDateTime(context,userFormItem);
				break;
			case 205:
				formItemBase = new FormItemTime_1(context,userFormItem);
				break;
			case 204:
				formItemBase = new FormItemTime_2(context,userFormItem);
				break;
			case 303:
				formItemBase = new FormItemSelectButton(context,userFormItem);
				break;
			case 302:
				formItemBase = new FormItemListBox(context,userFormItem);
				break;
			case 301:
				formItemBase = new FormItemSelectList(context,userFormItem);
				break;
			case 401:
			case 407:
			case 408:
			case 409:
			case 410:
			case 411:
			case 412:
			case 413:
			case 414:
			case 415:
			case 461:
			case 462:
			case 463:
			case 464:
				formItemBase = new FormItemMacroBase(context,userFormItem);
				break;
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 431:
				formItemBase = new FormItemMacroExpand(context, userFormItem);
				break;
			case 432:
			case 433:
			case 434:
			case 435:
			case 436:
			case 442:
			case 437:
			case 438:
			case 443:
			case 444:
			case 439:
			case 440:
			case 441:
			case 445:
				formItemBase = new FormItemSysSelectList(context,userFormItem);
				break;
			case 601:
			case 602:
				formItemBase = new FormItemUpLoad(context,userFormItem);
				break;
			}
			if(formItemBase != null){
				view = formItemBase.drawView();  //调用每个控件的图形接口
				linearLayout.addView(view);
			}else{
				System.out.println("formItemBase为空,界面不能加载");
			}
		}
	}
	/**
	 * An empty delete label hides the delete button and centres submit at a width of
	 * Utils.pix2dip(context, 145); the empty label is still set on the hidden button.
	 */
	public void btnSetText(String submit, String delete){
		if("".equals(delete)){
			this.delete.setVisibility(View.GONE);
			this.submit.setWidth(Utils.pix2dip(context,145));
			this.submit.setGravity(Gravity.CENTER);
		}
		this.submit.setText(submit);
		this.delete.setText(delete);
	}
	public int getIsAlreadyAcceptWork() {
		return isAlreadyAcceptWork;
	}
	public void setIsAlreadyAcceptWork(int isAlreadyAcceptWork) {
		this.isAlreadyAcceptWork = isAlreadyAcceptWork;
	}
	private void initLayout(){
		view = LayoutInflater.from(context).inflate(R.layout.formitem_base, null);
		scrollView = (ScrollView)view.findViewById(R.id.scrollview);
		linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout);
		submit = (Button)view.findViewById(R.id.btn_submit);
		delete = (Button)view.findViewById(R.id.btn_delete);
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(list!=null && app!=null){
					// outputList is rebuilt on every click, so getValue and getKeyValue reflect
					// only the latest scan.
					outputList.clear();
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> tempMap = new HashMap<String, Object>();
						
						int displayType=list.get(i).getDisplayType();
						
						// For these selection, macro and upload types, a null slot skips the item.
						// An empty string is still sent, with the chosen object's details added
						// from app.tmp.
						if(displayType==301 || displayType==302 ||
								displayType==303 || displayType==401 || displayType==412 || displayType==413 || displayType==414 ||
								displayType==402 || displayType==403 || displayType==404 || displayType==405 || displayType==406 ||
								displayType==431 || displayType==432 || displayType==433 || displayType==434  || displayType==435  ||
								displayType==436 || displayType==442 || displayType==443 || displayType==444 ||  displayType == 445 ||
								displayType == 601 || displayType == 602){
							String currentData = dataCollect[i];
							Log.i("currentData", "currentData:"+currentData);
							if(currentData != null){
								if(currentData.equals("null_error")){
									flag=1;
									System.out.println("数据出错开始---1111-null_error  :  "+displayType);
									// Stops at the first error marker, which leaves outputList
									// partly filled and flag at 1, so the handler gets 999 below.
									break;
								}
									flag=0;
									tempMap.put("displayType", list.get(i).getDisplayType());
									tempMap.put("key", list.get(i).getNameStr());
									tempMap.put("value", currentData);
									// A type 445 item with a non-empty value gets nothing from
									// app.tmp; otherwise every app.tmp entry is checked.
									if(displayType==445 && !"".equals(currentData)){
										
									}else{
										for (int j = 0; j < app .tmp.size(); j++) {
										// Each entry must split into at least three parts,
										// "number;obj_one;obj_two". For example, "3;nameA;idA"
										// matches the item numbered 3 and adds obj_one=nameA and
										// obj_two=idA; if several entries match, the last one
										// wins.
										String[] total = app .tmp.get(j).split(";");
										String number=total[0];
										String obj_one=total[1];
										String obj_two=total[2];
										if(number.equals(list.get(i).getNumber()+"")){
											System.out.println("读取明细为[1,4]的数据    displayType:"+displayType+"  number:"+number+"  key:"+obj_one+"  value:"+obj_two);
											tempMap.put("obj_one", obj_one);
											tempMap.put("obj_two", obj_two);
										}
									 }
									}
									
									
									outputList.add(tempMap);
							}
						}
						else if(dataCollect[i]!=null && dataCollect[i].length()!=0){
							if(dataCollect[i].equals("null_error")){
								flag=1;
								System.out.println("数据出错开始--2222--null_error  :  "+displayType);
								break;
							}
							else{
								flag=0;
								tempMap.put("displayType", list.get(i).getDisplayType());
								tempMap.put("key", list.get(i).getNameStr());
								tempMap.put("value", dataCollect[i]);
								outputList.add(tempMap);
								Utils.showLog(tag, "读取明细为[0,2,3]的数据  displayType:"+displayType+"  key:"+list.get(i).getNameStr()+"  value:"+dataCollect[i]);
							}
						}
					}
					// Only a clean scan blanks the slots and clears app.tmp and the item list.
					// outputList is not cleared here, so whatever handles 996 can still read it.
					if(flag==0){
						submitThread();//提交线程
						for(int j=0;j<app .dataCollect.length;j++){
							app .dataCollect[j]="";
							dataCollect[j]="";
						}
						
						app .tmp.clear();
						list.clear();
					}
					else{
						handler.sendEmptyMessage(999);
					}
				}else{
					Utils.showToast((Activity) context, "表单内容为空,请重新下载...");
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
	 * Shows the progress dialog on the calling thread, then a background thread only posts 996 to
	 * the handler; no data is sent from here.
	 */
	private void submitThread(){
		Util.showDialogProgress(context, "请稍侯", "数据提交中...");
		new updataThread().start();
	}
	class updataThread extends Thread{
		@Override
		public void run() {
			FormItemFactory_Pending.this.handler.sendEmptyMessage(996);
		}
	}
	/**
	 * Only changes the scroll view's background; drawView ignores the returned layout.
	 */
	private View addDefaultView(){
		scrollView.setBackgroundResource(R.drawable.workflow_write_error);
		
		return linearLayout;
	}
	/**
	 * Gson writes the list as a JSON array of objects, e.g.
	 * [{"displayType":1,"key":...,"value":...}].
	 */
	private String listToString(List<Map<String, Object>> list){
		String string = "";
		Gson gs = new Gson();
		Type type=new TypeToken<List<Map<String, Object>>>(){}.getType();
		string = gs.toJson(list, type);
		return string;
	}
	public String getKeyValue(){
		return listToString(outputList);
	}
	public List<Map<String, Object>> getValue(){
		return outputList;
	}
}
