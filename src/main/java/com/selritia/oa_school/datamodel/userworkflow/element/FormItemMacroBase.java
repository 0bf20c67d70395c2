/*
 * Shows a macro field whose read-only text is filled once, at draw time. The text comes from the
 * logged-in user's details held in UserInfo, or from the current date, time or week from
 * TimeOperate. The display type picks the source, and a type not listed leaves the text empty. The
 * result is stored in the item's slot of the shared dataCollect array, with the marker
 * "null_error" when a required field ends up empty. The name, nation, degree and party types also
 * pass a name and id pair to FlowUtil.dataCollectSelect.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.workflow.FlowUtil;
import com.selritia.oa_school.util.workflow.TimeOperate;

/**
 * 宏控件-单项显示：用户信息/单位名称/部门名称/
 * 当前日期（年月日）/ 当前时间（时分）/当前日期和时间（年月日时分）/当前周
 */
public class FormItemMacroBase extends UserFormItemBase {
	private Context context;
	private UserFormItem item;
	private App app;
	private View view;
	private String[] dataCollect;
	private int itemNumber;
	private int displayType;
	private String objName ="";// 控件实际要填的内容（名称）
	/**
	 * Stays 0 for display types that set only a name.
	 */
	private int objId= 0;

	public FormItemMacroBase(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		this.app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_textbox_simple_3, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		final EditText et = (EditText) view.findViewById(R.id.et);
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);
		Log.i("item",JSON.toJSONString(item));
		tv.setText(item.getName());
		int flag = item.getFlag();
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);// 文本不可编辑，且不出现输入法
		this.displayType = item.getDisplayType();
         // Here a required field is marked by the low bit of the flag, as in the other item types.
         if((flag & 1) == 1){
 			tv_required.setVisibility(View.VISIBLE);
 			// This is only a preset; the slot is overwritten once the text is resolved below.
 			dataCollect[itemNumber] = "null_error";
         }else{
        	 dataCollect[itemNumber] = "";
         }
         Log.i("dataCollect",dataCollect[itemNumber]+"xxxx");
         // The indices used below are year, month, day, hour and minute, as the branch comments
         // show.
         String  []  t = TimeOperate.getCurrentTimeArray();
 		 // These are separate if statements, but each tests a different value, so at most one
 		 // branch sets objName.
 		 if (displayType == 401) {//  用户姓名
			objName = UserInfo.userName;
			objId = UserInfo.userId;
		}if (displayType == 407) {// 用户账号
			objName = UserInfo.userAccount;
		}if(displayType == 408){//职工编号
			objName = UserInfo.userNember;
		}if(displayType == 409){//移动电话
			objName = UserInfo.userPhone;
		}if(displayType == 410){//电子邮箱
			objName = UserInfo.userMail;
		}if(displayType == 411){//入职时间
			objName = UserInfo.userEntryTime;
		}if(displayType == 412){//用户民族
			objName = UserInfo.userNation;
			objId = UserInfo.userNationId;
		}if(displayType == 413){//用户学历
			objName = UserInfo.userDegree;
			objId = UserInfo.userDegreeId;
		}if(displayType == 414){//用户政党
			objName = UserInfo.userParty;
			objId = UserInfo.userPartyId;
		}if(displayType == 415){
			objName = UserInfo.userName;
		}if(displayType == 402){//单位名称
			objName = UserInfo.companyName;
		}if(displayType == 403){ //部门名称
			objName = UserInfo.departmentName;
		}if(displayType == 404){ //职级
			objName = UserInfo.userRank;
		}if(displayType == 405){ //职务
			objName = UserInfo.userJobName;
		}if(displayType == 406){ //所在的部门名称
			// Types 403 and 406 both show the department name.
			objName = UserInfo.departmentName;
		}if(displayType == 461){ //当前的年月日
			objName = t[0]+"-"+ t[1]+"-"+ t[2];
		}if(displayType == 462){//当前的时分
			objName = t [3]+":"+ t [4];
		}if(displayType == 463){//	当前的年月日时分
			objName = t[0]+"-"+ t [1]+"-"+ t[2] +" "+ t [3]+":"+ t [4];
		}if(displayType == 464){//	当前的周
			objName = TimeOperate.getWeek();
		}
		et.setText(objName);
		Log.i("name", objName);
		// A required field with empty text gets the marker; otherwise the slot holds exactly the
		// text shown in the box.
		if ((flag & 1) == 1 && ("".equals(objName))) {
			dataCollect[itemNumber] = "null_error";
		} else {
			dataCollect[itemNumber] = objName;
		}
		
		//用户姓名/民族/学历/政党要单独处理
		if (displayType == 401 || 
				displayType == 412 ||
				displayType == 413 ||
				displayType == 414) {
			// For these four types the slot is emptied instead, unless the required marker
			// applies. The value goes through FlowUtil with a trailing comma on each part: name
			// "X" with id 7 becomes "X," and "7,".
			if ((flag & 1) == 1 && ("".equals(objName))) {
				dataCollect[itemNumber] = "null_error";
			} else {
				dataCollect[itemNumber] = "";
			}
			FlowUtil.dataCollectSelect(app.tmp,itemNumber,objName+",",objId+",");
		}
       
		return view;
	}

	@Override
	public String getValue() {
		return null;
	}
}
