package com.selritia.oa_school.util.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.activity.system.PanelActivity;
import com.selritia.oa_school.config.App;

/**
 * 推送结果Activity
 * 
 * */
public class JPushActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// With no tracked current activity the Exception thrown here is handled by the
			// catch below; finally still calls finish.
			if (App.activities == null || App.activities.size() == 0 || App.getCurrentActivity() == null) {
				throw new Exception("Activity 不存在!");
			}
			// While the login screen is in front, the push tap opens nothing and this trampoline
			// just closes.
			if (App.getCurrentActivity() instanceof LoginActivity) {
				return;
			}
			Intent mIntent = new Intent(this, PanelActivity.class);
			// NEW_TASK with CLEAR_TOP brings an existing PanelActivity forward and drops the
			// activities above it, instead of stacking a second panel.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so this activity never stays on screen.
			finish();
		}
	}
	
}
