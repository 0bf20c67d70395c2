/*
 * Downloads an app package named by a Version extra and hands it to the system installer. onCreate
 * reads the extras, sets the note for the update kind and starts DownloadAction. DownloadAction
 * opens the connection, then a worker thread copies the response into a "selritia" folder and
 * posts progress messages to UpdateHandler, which moves the progress bar. When the copy ends, the
 * file is opened with the package-archive MIME type and the screen finishes.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.system.Version;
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

//更新程序的类
public class DownloadFile extends Activity
{
	// 进度条和进度状态
	private ProgressBar mProgressBar;
	private static final int MSG_PROGRESS = 0x01;
	//下载服务器上的应用
	private DownloadAction downloadAction;
	private String urlStr = "";
	private String appName = "";
	// 路径
	private static String path;
	
	private Version version;
	
	private UpdateHandler handler = new UpdateHandler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityOperate.getAppManager().addActivity(this);
		setContentView(R.layout.system_download);
		
		version = (Version) this.getIntent().getExtras().get("version");
		
		// 103 and 104 only change the note text; any other value keeps the layout's default note.
		int witch = this.getIntent().getIntExtra("witch", 0);
		
		if(witch == 103){
			((TextView)findViewById(R.id.system_update_note)).setText("进行重要更新中,请稍等...");
		}
		if(witch == 104){
			((TextView)findViewById(R.id.system_update_note)).setText("进行强制更新中,请稍等...");
		}
		downloadFile();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	// 下载
	private void downloadFile(){
		urlStr = version.getDownloadUrl();
		// The file name is the part of the URL after its last slash; for ".../files/oa.apk" it is
		// "oa.apk", and a URL ending in "/" gives an empty name.
		appName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		Log.i("AAA","app更新地址"+urlStr);
		// 下载文件，参数一下载文件URL路径，参数二文件名称
		downloadAction = new DownloadAction(urlStr, appName);
		downloadAction.execute();
	}

	// 获得SD卡路径
	public static String getSDCardPath()
	{
		String path;
		// Uses external storage when it is mounted, otherwise the app's internal files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			// 得到SD卡路径
			path = Environment.getExternalStorageDirectory().getPath();
		} else
		{
			// 得到手机自带内存路径
			path = App.getInstance().getFilesDir().getPath();
		}
		return path;
	}

	// 下载内部类
	private class DownloadAction
	{
		private InputStream is;
		private OutputStream os;
		private String urlAddress;
		/**
		 * Total length reported by the server; HttpURLConnection gives -1 when the length is
		 * unknown.
		 */
		private int max;
		private int progress;
		private String fileName;

		public DownloadAction(String url, String fileName)
		{
			urlAddress = url;
			this.fileName = fileName;
		}

		public void execute()
		{
			try
			{
				URL url = new URL(urlAddress);
				// openConnection does not yet contact the server, so this part is allowed on the
				// UI thread.
				final HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// 更新progress
				mProgressBar = (ProgressBar) DownloadFile.this.findViewById(R.id.system_download_pb);
				mProgressBar.setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						try
						{
							// Reading the length connects, so it is done here, off the UI thread.
							max = conn.getContentLength();// 总大小
							mProgressBar.setMax(max);
							String sddir = getSDCardPath();
							// 文件夹
							DownloadFile.path = sddir + "/" + "selritia";
							// Only a single directory level is created, so the parent folder must
							// already exist.
							File file = new File(sddir + "/" + "selritia");
							if (!file.exists())
							{
								file.mkdir();
							}

							is = new BufferedInputStream(conn.getInputStream());
							os = new BufferedOutputStream(new FileOutputStream(
									new File(file.getAbsolutePath(), fileName)));

							progress = 0;

							if (is != null)
							{
								int b = 0;
								// Copies one byte per read call; the buffered streams keep these
								// reads and writes from hitting the network or disk one at a time.
								while ((b = is.read()) != -1)
								{
									os.write(b);
									// A progress message is sent every 100 bytes, so a 250-byte
									// file sends two, at 100 and 200.
									if (++progress % 100 == 0)
									{
										Message msg = new Message();
										msg.what = MSG_PROGRESS;
										handler.sendMessage(msg);
									}
								}
								is.close();
								os.close();
								
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED))
								{
									installApp(path + "/" + fileName);
								} else
								{
									installApp(path + "/" + fileName);
								}
								finish();
							}
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void installApp(String apkpath)
		{
			File file = new File(apkpath);
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			// Passes a file: URI with the APK MIME type, so the system package installer is asked
			// to open it.
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(i);
		}

		// 返回progress
		public int getProgress()
		{
			// The bar is hidden only when a handled progress message finds the count equal to the
			// total length.
			if (progress == max)
			{
				mProgressBar.setVisibility(View.GONE);
			}
			return progress;
		}
	}

	class UpdateHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_PROGRESS:
				mProgressBar.setProgress(downloadAction.getProgress());// 更新进度条
				break;
			}
		}
	}

}
