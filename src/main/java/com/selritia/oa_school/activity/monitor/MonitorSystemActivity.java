package com.selritia.oa_school.activity.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.selritia.oa_school.R;
import com.selritia.oa_school.activity.common.TopBar;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MonitorSystemActivity extends Activity {
	TopBar topbar = null;
	private SharedPreferences mSharedPreferences;
	private boolean isFileInstalled;

	private String urlStr = "http://apps.example/qqy.apk";

	private boolean flag = true;

	private final static int MSG_PROGRESS = 1;
	private final static int DIALOG = 1;
	private ProgressBar mProgressBar;
	private DownloadAction action;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PROGRESS) {
				mProgressBar.setProgress(action.getProgress());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.monitor);
		checkApps();
	}

	private void checkApps() {

		mSharedPreferences = getPreferences(MODE_PRIVATE);
		isFileInstalled = mSharedPreferences.getBoolean("isFileInstalled",
				isFileInstalled);
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		// An app uninstalled since it was stored goes to the else branch and is offered again.
		if (isFileInstalled && checkAllPackages()) {
			openApp("h264.com");
			finish();
		} else {
			if (checkAllPackages()) {
				editor.putBoolean("isFileInstalled", true);
				editor.commit();
				openApp("h264.com");
				finish();
			} else {
				showDialog(DIALOG);
			}
		}
	}

	private void openApp(String packageName) {

		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					packageName, 0);

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageInfo.packageName);

			List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String packageNames = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packageNames, className);

				intent.setComponent(cn);
				startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
			e.printStackTrace();
		} finally {
			if (!flag) {
				showDialog(DIALOG);
			}
		}
	}

	private void getAllPackages() {

		ArrayList<String> apps = getInstalledApps(false);
		final int count = apps.size();
		String h264com;
		for (int i = 0; i < count; i++) {
			h264com = apps.get(i).toString();
			if (h264com.equals("h264.com")) {
				openApp(h264com);
				finish();
				return;
			}
		}
		showDialog(DIALOG);
	}

	private boolean checkAllPackages() {
		boolean flag = false;

		ArrayList<String> apps = getInstalledApps(false);
		final int count = apps.size();
		String h264com;
		for (int i = 0; i < count; i++) {
			h264com = apps.get(i).toString();
			if (h264com.equals("h264.com")) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG:
			dialog = buildDialog(MonitorSystemActivity.this);
			break;
		}
		return dialog;
	}

	private Dialog buildDialog(Context context) {
		// dialog构造
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("\u8f6f\u4ef6\u5b89\u88c5");
		builder.setMessage("\u8be5\u8f6f\u4ef6\u6ca1\u6709\u5b89\u88c5\u6216\u5df2\u5220\u9664\uff0c\u662f\u5426\u73b0\u5728\u4e0b\u8f7d\u5b89\u88c5\uff1f");

		// 确定按钮
		builder.setPositiveButton("\u786e\u5b9a",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isFileExist()) {
							installApp();
							dismissDialog(DIALOG);
							finish();
						} else {
							action = new DownloadAction(urlStr, "qqy.apk");
							action.execute();
						}
						dismissDialog(DIALOG);
					}
				});

		// 取消按钮
		builder.setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(DIALOG);
						finish();
					}
				});
		return builder.create();
	}

	private ArrayList<String> getInstalledApps(boolean getSysPackages) {
		ArrayList<String> res = new ArrayList<String>();

		List<PackageInfo> packs = this.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if ((!getSysPackages) && (p.versionName == null)) {
				continue;
			}

			String packageName = p.applicationInfo.loadLabel(getPackageManager())
					.toString();
			res.add(p.packageName);

		}
		return res;
	}

	private boolean isFileExist() {
		boolean flag = false;
		File file = new File("/mnt/sdcard/monitor");
		String fileName = "";
		String[] files = file.list();
		if (null != files) {
			for (int i = 0, count = files.length; i < count; i++) {
				fileName = files[i];
				if (fileName.equals("qqy.apk")) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	public void installApp() {
		String fileName = "/mnt/sdcard/monitor/qqy.apk";

		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	// 下载监控视频程序
	private class DownloadAction {

		private String urlAddress;
		private InputStream is;
		private OutputStream os;

		private int progress;// 下载进程
		private int max;// 文件长度

		private String fileName;

		public DownloadAction(String url, String fileName) {
			this.urlAddress = url;
			this.fileName = fileName;
		}

		// 下载执行
		public void execute() {

			try {
				// 网络链接
				final URL url = new URL(urlAddress);

				final HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				mProgressBar = (ProgressBar) findViewById(R.id.monitor_system_pb);
				mProgressBar.setVisibility(View.VISIBLE);

				new Thread() {

					@Override
					public void run() {
						try {
							// The length comes from the connection, so it is read here, off the
							// main thread.
							max = conn.getContentLength();
							mProgressBar.setMax(max);
							File filePath = new File("/mnt/sdcard/monitor/");
							int readedbyte = 0;

							if (!filePath.exists()) {// 判断文件夹是否存在
								filePath.mkdir();
							}
							is = new BufferedInputStream(conn
									.getInputStream());
							os = new BufferedOutputStream(
									new FileOutputStream(new File(
											filePath.getAbsolutePath(),
											fileName)));

							progress = 0;

							while ((readedbyte = is.read()) != -1) {
								os.write(readedbyte);
								progress++;

								if (progress % 100 == 0) {
									Message msg = new Message();
									msg.what = MSG_PROGRESS;
									handler.sendMessage(msg);
								}
							}

							is.close();
							os.close();
							installApp();
							finish();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getProgress() {
			if (progress == max) {
				mProgressBar.setVisibility(View.GONE);
			}
			return progress;
		}

	}

}
