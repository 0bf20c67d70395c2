/*
 * Turns a command's result state into user feedback on the shared static activity. checkValid
 * sends each state other than 1 to errorHandler, and sends 0 for a null command. The handler maps
 * known codes to toasts. Code 101 opens a re-login dialog once and broadcasts a timer stop, and
 * code 976358 exits the app. The dialog either starts AppService with the relogin action or
 * schedules that exit; each path resets Global.reTry so the dialog can show again.
 */
package com.selritia.oa_school.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.system.AppService;
import com.selritia.oa_school.command.BaseCommand;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

public class BaseService {
	/**
	 * Shared by every instance; the handler ignores every message while this is null, so it must
	 * be set before errors are reported.
	 */
	public static Activity activity = null;
	private final String ACTION ="com.selritia.oa_school.relogin";
	/**
	 * 错误的异步处理器
	 */
	protected Handler errorHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if (activity != null) {
				// login lost: ask once whether to log in again
				if(101 == msg.what){
					// Global.reTry counts 101 messages since the last reset, so only the first
					// opens the dialog; later ones just repeat the stop-timer broadcast.
					Global.reTry++;
					if(Global.reTry==1)
						createDialog();
					Intent intent2 = new Intent("action_stop_timer");
					activity.sendBroadcast(intent2);
				// exit the app
				}else if(msg.what ==976358){
					ActivityOperate.getAppManager().AppExit(activity);
				}else if(msg.what == 102){
					Utils.showToast(activity, "读取数据出错");
					Log.i("log","error end");
				}else if(msg.what == 999){
					//do nothing
				}else if(msg.what == 602){
					Utils.showToast(activity, "读取附件数据出错.");
				}else if(msg.what == 601){
					Utils.showToast(activity, "保存文件出错.");
				}else if(msg.what == 501){
					Utils.showToast(activity, "无效的数据内容");
				}else if(msg.what == 502){
					Utils.showToast(activity, "文件的后缀格式不允许.");
				}else if(msg.what == 219001){
					Utils.showToast(activity, "文件号已存在");
				}else if(msg.what == 10){
					Utils.showToast(activity, "没有权限");
				}else if(msg.what == 103){
					Utils.showToast(activity, "服务器保存数据出错");
				}else if(msg.what == 26001){
					Utils.showToast(activity, "用户没有绑定部门");
				}else if(msg.what == 105){
					Utils.showToast(activity, "获取服务器信息出错");
				}else if(msg.what == 26002){
					Utils.showToast(activity, "用户密码错误");
				}else if(msg.what == 26003){
					Utils.showToast(activity, "用户需要IMSI卡");
				}else if(msg.what == 26004){
					Utils.showToast(activity, "只允许电信手机用户登录");
				}else if(msg.what == 21101){
					Utils.showToast(activity, "没有可用单位用户");
				}else if(msg.what == 21102){
					Utils.showToast(activity, "单位帐户剩余数量不足");
				}else{
					// Codes not listed above, including the 0 sent for a null command, only
					// dismiss the progress dialog.
					Util.dismissDialogProgress();
				}
			}
		}
	};
	/**
	 * 重启服务
	 */
	private void relogin(){
		Intent i = new Intent(activity, AppService.class);
		i.setAction(ACTION);
		activity.startService(i);
	}
	private View layout = null;
	private Dialog dialog=null;

	private void createDialog() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(R.layout.error_dialog, null);
		Button confirm = (Button) layout.findViewById(R.id.album_confirm);
		Button cancel = (Button) layout.findViewById(R.id.album_cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resets the counter so a later 101 can show the dialog again.
				Global.reTry = 0;
				dialog.cancel();
				Intent i = new Intent(activity, AppService.class);
				i.setAction(ACTION);
				activity.startService(i);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Global.reTry = 0;
				dialog.cancel();
				
				// Exit goes through errorHandler after 1000 ms and is handled by the 976358
				// branch.
				errorHandler.sendEmptyMessageDelayed(976358, 1000);
			}
		});
		// Dismisses any earlier dialog before replacing it, so the field never leaves an old one
		// on screen.
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(activity, R.style.NewTheme);
		dialog.setContentView(layout);
		// Back-press cancellation also resets the counter, matching both buttons.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				Global.reTry = 0;
			}
		});
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
    /**
     * 验证Command对象是否有效
     * @param command    BaseCommand对象
     */
	public void checkValid(BaseCommand command) {
		if (command == null) {
			errorHandler.sendEmptyMessage(0);
		} else {
			int state = command.getResultState();
			Log.e("logState","command:"+ command.getCommand() +"====state:"+state);
			// State 1 means success; for example state 102 is posted and later shows the data-read
			// error toast on the handler's thread.
			if (state != 1) {
				errorHandler.sendEmptyMessage(state);
			}
		}
	}


}
