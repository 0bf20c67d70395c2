/*
 * Shows one user's profile. onCreate reads the userId extra, binds the views and starts
 * getDataThread behind a progress dialog. The thread stores the fetched user in the shared user
 * field and posts message 0 or 1 to mHandler. On the UI thread, mHandler then either fills the
 * text views via setView or shows a failure toast. setView also starts an AsyncTask that loads the
 * photo into the image view.
 */
package com.selritia.oa_school.activity.contact;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.util.List;
import java.util.Map;

public class UserDetailActivity extends Activity {

	private Activity activity;

	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	private TextView tv7;
	private TextView tv8;
	private TextView tv9;
	private TextView tv10;
	private TextView tv20;
	private ImageView photo;
	private TextView name;
	private UserInfoService userService = new UserInfoService();
	private int userId = -1;
	private User user = null;

	private Resources themeResources = null;
	private String pkgName = "";

	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to that thread's
	 * looper, and setView runs where views may be touched.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				setView();
				break;
			case 1:
				Utils.showToast(activity, "获取资料失败");
				break;
			}
		}

	};

	private LoadImageAsyncTask loadImageAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityOperate.getAppManager().addActivity(this);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		this.requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail);

		initAppContext();

		// Falls back to -1 when the extra is absent, and that value is still sent to the service.
		this.userId = getIntent().getIntExtra("userId", -1);
		// Set before initData starts the thread, so the failure toast in mHandler has a context.
		this.activity = this;
		initView();
		initData();
	}

	@SuppressWarnings("static-access")
	private void initAppContext() {
		themeResources = Global.themeResources;
		pkgName = Global.pkgName;
		TopBar topBar = new TopBar(this, this.themeResources, this.pkgName);
		// Chooses which TopBar binding to use. Calling equals on districtName means a null
		// district throws.
		if (Global.districtName.equals("四川")) {
			topBar.noticeBindData();
		} else {
			topBar.bindData();
		}

		initTheme();
	}

	private void initTheme() {

		// Falls back to the app's own resources when no global theme resources exist. The "bg"
		// drawable is then looked up by name under pkgName.
		if (themeResources == null) {
			themeResources = this.getResources();
		}

		// 设置背景
		findViewById(R.id.user_detail).setBackgroundDrawable(
				themeResources.getDrawable(themeResources.getIdentifier("bg",
						Global.DRAWABLE, this.pkgName)));
	}

	private void initView() {
		tv1 = (TextView) this.findViewById(R.id.contact_detail_text1);
		tv2 = (TextView) this.findViewById(R.id.contact_detail_text11);
		tv3 = (TextView) this.findViewById(R.id.contact_detail_text2);
		tv4 = (TextView) this.findViewById(R.id.contact_detail_text3);
		tv5 = (TextView) this.findViewById(R.id.contact_detail_text4);
		tv6 = (TextView) this.findViewById(R.id.contact_detail_text5);
		tv7 = (TextView) this.findViewById(R.id.contact_detail_text6);
		tv8 = (TextView) this.findViewById(R.id.contact_detail_text7);
		tv9 = (TextView) this.findViewById(R.id.contact_detail_text8);
		tv10 = (TextView) this.findViewById(R.id.contact_detail_text9);
		tv20 = (TextView) this.findViewById(R.id.contact_detail_text20);
		photo = (ImageView) this.findViewById(R.id.user_detail_photo);
		name = (TextView) this.findViewById(R.id.user_detail_name);
	}

	private void setView() {

		// user is written by getDataThread. Message 0, which triggers this method, is sent only
		// when that value was non-null.
		if (user != null) {

			String photoPath = user.getPhotoPath();
			
			Log.d("SSS", ("photoPath:" + photoPath));
			
			loadImage(photoPath);

			name.setText(user.getUserName());

			tv1.setText(user.getUserName());
			tv2.setText(user.getSex());
			tv3.setText(user.getUserAccount());
			tv4.setText(user.getDepartmentName());
			tv5.setText(user.getJobName());
			tv6.setText(user.getUserNumber());
			tv7.setText(user.getTelephone());
			tv8.setText(user.getPhone());
			tv9.setText(user.getMail());
			tv10.setText(user.getEmployDate());
			// 兼职信息，逗号分隔
			String OtherJobName = "";
			// Appends each job's "jobName" followed by a comma. A missing key appends "null". With
			// jobs A and B this builds "A,B,", which the trim below turns into "A,B". A null or
			// empty list leaves an empty string.
			List<Map<String, Object>> otherJobs = user.getOtherJobList();
			if (otherJobs != null) {
				for (int i = 0; i < otherJobs.size(); i++) {

					Map<String, Object> item = user.getOtherJobList().get(i);
			        OtherJobName +=item.get("jobName")+",";
				}
			}
			if(!"".equals(OtherJobName)){
				OtherJobName = OtherJobName.substring(0,OtherJobName.lastIndexOf(","));
			}
			tv20.setText(OtherJobName);
		}
	}

	private void initData() {

		Util.showDialogProgress(this, "请稍候", "数据加载中...");
		new getDataThread().start();

	}

	private void loadImage(String photoPath) {

		// Skips a new load while an earlier task is pending or running. A finished task is
		// replaced, since an AsyncTask instance can execute only once.
		if (loadImageAsyncTask != null) {
			AsyncTask.Status status = loadImageAsyncTask.getStatus();
			if (status != AsyncTask.Status.FINISHED) {
				return;
			}
		}
		loadImageAsyncTask = new LoadImageAsyncTask();
		loadImageAsyncTask.execute(photoPath);
	}

	class LoadImageAsyncTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Runs on the UI thread. A null bitmap from a failed load shows the default contact icon.
		 */
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				photo.setImageBitmap(result);
			} else {
				photo.setImageResource(R.drawable.contact_icon_default);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap value = null;
			// Only the last path's bitmap is kept. loadImage passes a single path, so that is its
			// result.
			for (int i = 0; i < params.length; i++) {
				value = Utils.getImage(params[i]);
			}
			return value;
		}
	}

	/**
	 * 获取用户资料的线程
	 */
	class getDataThread extends Thread {

		public void run() {

			Log.d("ss", "userId:" + userId);
			// Runs off the main thread. The result reaches the UI only through mHandler.
			user = userService.getUserInfoDetail(userId, 131071);

			// The progress dialog is dismissed whether the fetch succeeded or not, before the
			// message is posted.
			Util.dismissDialogProgress();
			if (user != null) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}

		}

	}

}
