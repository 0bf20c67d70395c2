/*
 * Broadcast receiver bound to one form field: it writes the chosen object's name into the field's
 * EditText, updates the given value array and app.tmp for its item, and for type 431 with flag 1
 * forwards the choice as a "RelationReceiver" broadcast.
 */
package com.selritia.oa_school.activity.userworkflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.FlowUtil;

public class Receiver extends BroadcastReceiver {

	private EditText et;
	private Context context;

	private String[] dataCollect;
	private App app;
	private int displayType = 0; // 控件类型
	/**
	 * While true, each broadcast supplies displayType and flag; once a 431 relay sets it false,
	 * later broadcasts reuse the last stored values.
	 */
	private boolean isOpen = true;
	private String nameStr;
	private ImageView signetImg;
	private int flag =0;
	private int itemNumber;
	
	public Receiver(Context context, EditText view, String[] data,
			String string, String nameStr) {
		this.et = view;
		this.context = context;
		this.dataCollect = data;
		// The string must be a decimal integer or construction throws NumberFormatException; it
		// indexes dataCollect and app.tmp.
		itemNumber=Integer.parseInt(string);
		this.nameStr=nameStr;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		app = (App) context.getApplicationContext();
		if (isOpen) {
			displayType = intent.getIntExtra("displayType", 0);
			flag = intent.getIntExtra("flag", 0);
			
		}
		if (displayType == 0) {
			if (isOpen) {
				Log.v("错误提示--Receiver", "displayTpye的值为0");
			}
		}
		else if(displayType == 601 || displayType == 602) {
			// Uploads read the saveName and fileSaveName extras; blanking the slot to "" makes
			// submit include this item.
			String objName = intent.getStringExtra("saveName");
			String objId = intent.getStringExtra("fileSaveName");
			String saveName = FlowUtil.removeLastCharacter(",", objName);
			String fileSaveName = FlowUtil.removeLastCharacter(",", objId);
			et.setText(saveName);
			dataCollect[itemNumber] = "";
			FlowUtil.dataCollectSelect(app.tmp, itemNumber, saveName,
					fileSaveName);
			System.out.println("工作流广播中收到的:displayType--:" + displayType + "  objName--:"
					+ saveName + "  id--:" + fileSaveName);
		}
		else{
			String objName = intent.getStringExtra("objectName");
			String objId = intent.getStringExtra("objectId");
			String name = FlowUtil.removeLastCharacter(",", objName);
			String id = FlowUtil.removeLastCharacter(",", objId);
			et.setText(name);
	
			// Type 445 shows no text: the field wraps its content, shows the default signet image,
			// and its slot is blanked.
			if(displayType == 445){
				et.setText("");
				dataCollect[itemNumber]="";
				et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				et.setBackgroundResource(R.drawable.signet_default_img);
			}
			System.out.println("工作流广播中收到的:displayType--:" + displayType + "  name--:"
					+ name + "  id--:" + id);
			if(displayType >= 402 && displayType <= 406 && !"".equals(name)){
				dataCollect[itemNumber] = "";
			}
			if(displayType == 431 && !"".equals(name)){
				dataCollect[itemNumber] = "";
			}
			// This stores the raw objectName and objectId rather than the values passed through
			// removeLastCharacter.
			FlowUtil.dataCollectSelect(app.tmp,itemNumber, objName, objId);
			if(displayType == 431 && flag == 1){
				String user=intent.getStringExtra("user");
				Utils.showLog("doc", "Receiver: user"+user);
				Intent in=new Intent();
				in.setAction("RelationReceiver");
				in.putExtra("nameStr", nameStr);
				in.putExtra("userId", id);
				in.putExtra("user", user);
				// Sent through the constructor's context, not the one passed to onReceive.
				this.context.sendBroadcast(in);
				isOpen=false;
			}
		}
	}

}
