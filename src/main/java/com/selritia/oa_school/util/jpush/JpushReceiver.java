/*
 * Handles JPush broadcasts. For a custom message it reads UserId, SysId and PlatformKey from the
 * extras JSON and posts a local notification titled with the message text, but only when all three
 * match Global.plat, Global.sysId and UserInfo.userId. For an opened notification it starts
 * JPushActivity with the push extras. Both paths build their intent with getIntent, so a tap
 * reaches JPushActivity, which opens PanelActivity unless LoginActivity is current.
 */
package com.selritia.oa_school.util.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.UserInfo;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.NotificationManagerUtils;

import java.util.HashMap;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
    
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String json_message=bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String json_extras=bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.i("AAA","推送-->json_message:"+json_message);
			Log.i("AAA","推送-->json_extras:"+json_extras);
			
			// Each value is null when the extras are empty, unparsable or lack the key.
			String UserId=getNoteJson(json_extras, "UserId");
			String SysId=getNoteJson(json_extras, "SysId");
			String PlatformKey=getNoteJson(json_extras, "PlatformKey");
			getNoteJson(json_extras, "MessageType");
			Log.i("AAA","推送-->Global.plat:"+Global.plat+"  Global.sysId:"+Global.sysId+"  UserInfo.userId:"+UserInfo.userId);
			// Ids are compared as strings, so sysId 12 becomes "12" before matching.
			if(Global.plat.equals(PlatformKey) && SysId.equals(Global.sysId+"") && UserId.equals(UserInfo.userId+""))
			{
				HashMap<String,String> msgMap=new HashMap<String,String>();
				msgMap.put(NotificationManagerUtils.MAP_TITLE, json_message);
				msgMap.put(NotificationManagerUtils.MAP_CONTENT, "");
				msgMap.put(NotificationManagerUtils.MAP_COUNT, "");
				if(msgMap!=null){
					// Falls back to the yxt icon when server_name matches none of the three names.
					int id = R.drawable.icon_yxt;
					if (Global.server_name.equals("yxt")){
						id = R.drawable.icon_yxt;
					}else if(Global.server_name.equals("tyb")){
						id = R.drawable.icon_tyb;
					}else if(Global.server_name.equals("qwt")){
						id = R.drawable.icon_qwt;
					}
					// Content and count are empty strings, so the notification shows only the
					// message as its title.
					NotificationManagerUtils.showNotification(context,msgMap,getIntent(context),id);	
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// The push bundle is copied onto the intent so JPushActivity receives the original
			// extras.
			Intent mIntent = getIntent(context);
			mIntent.putExtras(bundle);
			context.startActivity(mIntent);
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
	 */
	private static Intent getIntent(Context context) {
		Intent mIntent = new Intent(context, JPushActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return mIntent;
	}
	
	/**
	 * 取JSON中对应Note的值
	 * 
	 * @param jsonString
	 *            请求返回的json
	 * @param note
	 *            JSON中对应的Note
	 * @return 取到的JSON中对应的Note
	 */
	private String getNoteJson(String jsonString, String note) {
		String result = null;
		if (!TextUtils.isEmpty(jsonString) && !TextUtils.isEmpty(note)) {
			try {
				// A parse failure is caught below and the result stays null.
				JSONObject object = JSONObject.parseObject(jsonString);
				result = getNoteJson(object, note);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 取JSONObject中对应Note的值
	 * 
	 * @param object
	 *            JSONObject
	 * @param note
	 *            JSONObject中对应的Note
	 * @return 取到的JSONObject中对应的Note
	 */
	private String getNoteJson(JSONObject object, String note) {
		String result = null;
		if (object != null && !TextUtils.isEmpty(note)) {
			try {
				// With fastjson a missing key yields null rather than an exception.
				result = object.getString(note);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
