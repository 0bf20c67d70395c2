/*
 * Fills one workflow form field from a user chosen elsewhere and announced by broadcast. Each
 * receiver is bound to one EditText, a field kind (displayType), a name to match and a slot index.
 * onReceive drops broadcasts whose name does not match, parses the user JSON and calls setView.
 * setView picks a display string and an id for the field kind and shows the string. It then stores
 * the value either as a name/id pair in app.tmp or as plain text in the shared app.dataCollect
 * array at itemNumber.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.user.UserService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.FlowUtil;

public class RelationReceiver extends BroadcastReceiver {
		private Context mContext;
		private int displayType;
		private int userId = 0;
		private User user = null;
		private EditText et;
		private String fatherNameStr;
		private UserService uService;
		private UserInfoService uInfoService;
		private int itemNumber;
		private App app;
		private String[] dataCollect;
		
		public RelationReceiver(Context con, EditText et, int displayType,String fatherNameStr,int itemNumber) {
			this.displayType = displayType;
			this.et = et;
			this.fatherNameStr = fatherNameStr;
			this.itemNumber = itemNumber;
			app = (App)con.getApplicationContext();
			// Holds the array object that app.dataCollect referred to at construction, so later
			// writes land in that array.
			dataCollect = app.dataCollect;
			this.mContext = con;
		}

		@Override
		public void onReceive(Context con, Intent intent) {
			String nameStr = intent.getStringExtra("nameStr");
			// The userId extra must be a decimal string, and parseInt throws otherwise. This
			// happens before the name filter, so it applies to every broadcast received.
			userId = Integer.parseInt(intent.getStringExtra("userId"));
			String userStr = intent.getExtras().getString("user");
			Utils.showLog("doc", "接收类：userStr:"+userStr);
			Utils.showLog("doc", "displayType:" + displayType+"===nameStr:"+nameStr+"====fatherNameStr:"+fatherNameStr );
			// A broadcast whose nameStr differs from this receiver's fatherNameStr is ignored,
			// leaving user and the field unchanged.
			if(fatherNameStr.equals(nameStr)){
				user =  JSON.parseObject(userStr, User.class);
				setView();
			}
		}
		
		private void setView(){
			// A displayType matching no branch writes an empty string both to the field and to
			// dataCollect.
			String objName = "";
			int objId = 0;
			// department
			if(displayType == 433){
				objName = user.getDepartmentName();
				objId = user.getDepartmentId();
			}
			// unit
			if(displayType == 432){
				objName = user.getUnitName();
				objId = user.getUnitId();
			}
			// rank
			if(displayType == 434){
				objName = user.getRankName();
				objId = user.getRankId();
			}
			// job
			if(displayType == 435){
				objName = user.getJobName();
				objId = user.getJobId();
			}
			// department and job
			if(displayType == 436){
				// Example: department "Math" and job "Teacher" give "Math*Teacher", while the id
				// kept is only the job id.
				objName = user.getDepartmentName() + "*" + user.getJobName();
				objId = user.getJobId();
			}
			// nation
			if(displayType == 442){
				Utils.showLog("wf", "----民族2222222："+UserInfo.userNation);
				// Nation, degree, party and user name come from static UserInfo fields, not from
				// the parsed user.
				objName = UserInfo.userNation;
				objId = UserInfo.userNationId;
			}
			// degree
			if(displayType == 443){
				objName = UserInfo.userDegree;
				objId = UserInfo.userDegreeId;
			}
			// party
			if(displayType == 444){
				objName = UserInfo.userParty;
				objId = UserInfo.userPartyId;
			}
			// account
			if(displayType == 437){
				objName = user.getUserAccount();
			}
			// user number
			if(displayType == 438){
				objName = user.getUserNumber() + "";
			}
			// phone
			if(displayType == 439){
				if(user == null)
					return;
				
				// Only an exact empty phone falls back. For example, phone "" with telephone
				// "5551234" shows "5551234".
				if(!"".equals(user.getPhone())){
					objName = user.getPhone();
				}else{
					objName = user.getTelephone();
				}
			}
			// mail
			if(displayType == 440){
				if(user == null)
					return;
				
				objName = user.getMail();
			}
			// employ date
			if(displayType == 411){
				if(user == null)
					return;
				
				objName = user.getEmployDate();
			}
			// user name
			if(displayType == 445){
				objName = UserInfo.userName;
			}
			et.setText(objName);
			// selectable fields store name and id lists, the others store plain text
			if(displayType == 432 || displayType == 433 ||
					displayType == 434 || displayType == 435 ||
					displayType == 436 || displayType == 442 ||
					displayType ==  443 ||displayType == 444
					){
				// Each value gets a trailing comma, for example "Math," together with "12,".
				FlowUtil.dataCollectSelect(app.tmp, itemNumber, objName+",", objId+",");
			}else
				dataCollect[itemNumber] = objName;
		}

}
