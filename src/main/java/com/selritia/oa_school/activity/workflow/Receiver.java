/*
 * Receives a chosen file or selection result over a broadcast and writes it back into one form
 * field. Each instance is bound to one EditText and to one slot of a data array chosen by viewTag.
 * onReceive shows a readable label in the field and stores the value to be submitted in that slot.
 */
package com.selritia.oa_school.activity.workflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;

import com.selritia.oa_school.util.workflow.FlowUtil;

import java.io.File;

/*
 * 用于处理选择框的数据接受
 */
public class Receiver extends BroadcastReceiver {

	private EditText et;
	private String viewTag;
	private Context context;

	private String[] dataCollect;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param et
	 *            要绑定的edittext对象
	 * @param dataCollect
	 *            用于保存ID的数组，用于提交
	 * @param viewTag
	 *            数组角标下标，用于区别存放，多个选择框分别存放
	 */
	public Receiver(Context context, EditText et, String[] dataCollect,
			String viewTag) {
		this.et = et;
		this.context = context;

		this.dataCollect = dataCollect;

		this.viewTag = viewTag;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		int displayType = intent.getIntExtra("displayType", 0);
		int inputType = intent.getIntExtra("inputType", 0);
		// The number extra is read but its value is discarded.
		intent.getIntExtra("number", 999);

		if (displayType == 0) {

			Log.v("错误提示--Receiver", "displayType的值为0");

		} else if (displayType == 70 || displayType == 71) {

			Log.v("Receiver--filePath", intent.getStringExtra("filePath"));
			String filePath = intent.getStringExtra("filePath");

			// Only the last path segment is shown, e.g. "/sdcard/docs/plan.doc" displays
			// "plan.doc" while the full path is stored.
			String[] splitStr = filePath.split(File.separator);

			et.setText(splitStr[splitStr.length - 1]);

			// viewTag must parse as an int within the array's bounds.
			dataCollect[Integer.parseInt(viewTag)] = filePath;

		} else {

			// Trailing commas are passed to FlowUtil.removeLastCharacter for both the shown names
			// and the stored ids.
			String name = FlowUtil.removeLastCharacter(",",intent.getStringExtra("objectName"));
			String value = FlowUtil.removeLastCharacter(",",intent.getStringExtra("objectId"));

			et.setText(name);

			System.out.println("inputType--" + inputType);
			System.out.println("name------------" + name);

			if (inputType != 2) {

				Log.v("错误提示--Receiver", "displayType的值为非int类型");

			}

			// The id string, not the display name, goes into the slot.
			dataCollect[Integer.parseInt(viewTag)] = value;
			
			System.out.println("value---" + value);

		}

	}

}
