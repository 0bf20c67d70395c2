/*
 * Shows a macro field for department, rank or job data, either filled from UserInfo or picked in
 * the UserSysDataList activity. drawView first registers a Receiver for this item, so results sent
 * back under the item's action can reach the text box and the shared dataCollect array. When flag
 * bit 4 is set, a tap opens the list for the listed types. Otherwise the current user's value is
 * shown and passed to FlowUtil.dataCollectSelect. A non-empty default value is stored in the slot
 * last, which overrides both paths.
 */
package com.selritia.oa_school.datamodel.userworkflow.element;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.activity.userworkflow.Receiver;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.userworkflow.UserFormItem;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.FlowUtil;
import com.selritia.oa_school.util.workflow.UserSysDataList;

/**
 * 宏控件-展开显示:部门/职级/职务
 */
public class FormItemMacroExpand  extends UserFormItemBase {
	private Context context;
	private UserFormItem item;
	private App app;
	private View view;
	private String[] dataCollect;
	private int itemNumber;
	private int isRequired = 1;//是否空(默认为1,非空)
	private int displayType;
	private String	objName ="";// 控件实际要填的内容（名称）
    private int objId= 0;

	public FormItemMacroExpand(Context context, UserFormItem item) {
		this.context = context;
		this.item = item;
		this.app = (App) context.getApplicationContext();
		dataCollect = app.dataCollect;
		itemNumber = item.getNumber();
		displayType = item.getDisplayType();
	}

	@Override
	public View drawView() {
		view = LayoutInflater.from(context).inflate(R.layout.formitem_textbox_simple_3, null);
		final EditText et = (EditText) view.findViewById(R.id.et);// 输入框
		TextView tv_required = (TextView) view.findViewById(R.id.tv_required);// "※"
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setText(item.getName());
		int flag = item.getFlag();
		et.setFocusable(false);
		et.setInputType(InputType.TYPE_NULL);// 文本不可编辑，且不出现输入法
		et.setText(item.getDefaultValue()); //设置默认值
		
		// Runs on every draw and before any tap, so the receiver is in place before a picker can
		// be opened.
		registerReceiver(context,et,dataCollect,itemNumber+"");
		
		// 判断是否必填
		if ((flag & 1) == 1) {
			tv_required.setVisibility(View.VISIBLE);// 表示字段不可为空（会多出个※）
			dataCollect[itemNumber] = "null_error";
		} else {
			dataCollect[itemNumber] = "";
		}
		
		Utils.showLog("hh","displayType:"+displayType+"-------flag:"+flag);
		// This is a bit test, so a flag of 5 counts as both required and multi-select.
		if ((flag & 4) == 4){ //多选
			// 文本框点击事件
			et.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//部门/岗位/职务/所在部门
					if (displayType == 403 ||
						displayType == 402 ||
						displayType == 404 || 
						displayType == 405 ||
						displayType == 406 ||
						displayType == 431) {
						 Intent intent = new Intent(context,UserSysDataList.class);
						 // Extra flag 0 marks this multi-select launch; the single-select job
						 // picker for type 431 sends 1.
						 intent.putExtra("flag",0);
						 intent.putExtra("displayType",displayType);// 解析的类型
						 intent.putExtra("number",itemNumber);//控件的序列号,从0开始
						 context.startActivity(intent);  
					}
				}
			});
		}else{ //单选
			if (displayType == 403) {// 部门名称
				objName = UserInfo.departmentName;
				objId = UserInfo.departmentId;
			} else if (displayType == 402) {// 单位名称(显示部门名称)
				objName = UserInfo.departmentName;
				objId = UserInfo.departmentId;
			} else if (displayType == 404) { // 当前用户职级
				objName = UserInfo.userRank;
				objId = UserInfo.userRankId;
			} else if (displayType == 405) { //当前用户职务
				objName = UserInfo.userJobName;
				objId = UserInfo.userJobId;
			} else if (displayType == 406) { //当前用户职务下的部门
				// Shown as the department followed by the job in angle brackets, so department D
				// and job J give "D<J>". The id sent is the job id.
				objName = UserInfo.departmentName+"<"+UserInfo.userJobName+">";
				objId = UserInfo.userJobId;
			} else if (displayType == 431) { //当前用户职务[管理职务与操作职务]
				// Type 431 leaves objName empty and instead opens the picker with extra flag 1 on
				// tap.
				et.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						 Intent intent = new Intent(context,UserSysDataList.class);
						 intent.putExtra("flag",1);
						 intent.putExtra("displayType",displayType);// 解析的类型
						 intent.putExtra("number",itemNumber);//该控件的序列号
						 context.startActivity(intent);  
					}
				});
			}
			et.setText(objName);
			if(displayType == 445){//意见痕迹表
				Log.e("ww", "displayType:"+displayType);
				// Replaces the text just set. Type 445 matches no branch above, so objName stays
				// empty.
				et.setText("点击这里进行盖章");
			}
			// 判断是否必填
			if ((flag & 1) == 1 && ("".equals(objName))) {
				 dataCollect[itemNumber] = "null_error";
			} else {
				 dataCollect[itemNumber] = "";
			}
			// The slot above only ever holds the required marker or an empty string, never the
			// name. The name goes to FlowUtil as is, and the id gets a trailing comma, so 12
			// becomes "12,".
			FlowUtil.dataCollectSelect(app.tmp, itemNumber, objName, objId+",");		
		}
		// 保存默认值 
		String defaultValue = item.getDefaultValue();
		// Applies in both modes and after the required check, so a default value replaces a
		// "null_error" preset.
		if (defaultValue != null && !"".equals(defaultValue)) {
			dataCollect[itemNumber] = defaultValue;
		}
		return view;
	}
	
	// 注册广播接收器
		public void registerReceiver(Context context,EditText et, String[] dataCollect, String number) {
			Receiver broadcast  = new Receiver(context,et, dataCollect, itemNumber+"",item.getNameStr());
			// The filter and the receiver both use the itemNumber field, so item 3 listens for the
			// action "Receiver--3". Each receiver is also kept in app.broadCastList.
			IntentFilter filter = new IntentFilter("Receiver--"+itemNumber);
			context.registerReceiver(broadcast,filter);
			app.broadCastList.add(broadcast);//把广播保存到全局
		}
	
	@Override
	public String getValue() {
		return null;
	}

}
