/*
 * Shows a dialog with a progress bar and, when confirm is tapped, downloads an APK from a fixed
 * URL byte by byte on a worker thread into a folder on external storage, then opens the package
 * installer for it. The dialog, progress bar and download object are fields shared by the click
 * handlers, the worker and the Handler. downloadFile must run first, because it creates the views
 * the download later updates. Every 100 bytes the worker posts a message, and the Handler pulls
 * the count through getProgress.
 */
package com.selritia.oa_school.activity.system;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selritia.oa_school.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadYXT {
	private Context mContext;
	private Dialog dialog;
	private ProgressBar progressBar;
	private DownloadAction downloadAction;
	private String appUrl = "http://mobile.download.example/yuanxt.apk";//要下载的文件地址
	private String appName="";
	private static final int MSG_PROGRESS = 0x01;
	/**
	 * Runs on the thread whose looper created it, and each MSG_PROGRESS copies the current byte
	 * count into the bar.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				progressBar.setProgress(downloadAction.getProgress());
				break;
			default:
				break;
			}
		}
	};
	//构造方法
	public DownloadYXT(Context mContext){
		this.mContext=mContext;
	}
	//开始下载
	public void downloadFile(){
		dialog=createDialog();
	}
	//创建dialog
	private Dialog createDialog() {
		View view=LayoutInflater.from(mContext).inflate(R.layout.download_dialog, null);
		progressBar=(ProgressBar) view.findViewById(R.id.system_download_pb);
		Button confirm=(Button) view.findViewById(R.id.album_confirm);
		final Button cancel=(Button) view.findViewById(R.id.album_cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After confirm, this button still just closes the dialog.
				cancel.setText("后台下载");
				appName=appUrl.substring(appUrl.lastIndexOf("/")+1);
				downloadAction=new DownloadAction(appUrl,appName);
				downloadAction.execute();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// The cancel listener reads the dialog field only when clicked, so assigning it here is
		// enough.
		dialog = new Dialog(mContext, R.style.NewTheme);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}
	//安装文件
	public void installApp(){
		// Must match the folder and name that the worker writes to.
		String fileName="/mnt/sdcard/selritia/"+appName;
		Intent i = new Intent();     
		i.setAction(android.content.Intent.ACTION_VIEW);    
		i.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	//下载文件action
	private class DownloadAction{
		private InputStream is;
		private OutputStream os;
		private String urlAddress="";
		private String fileName="";
		private int max=0;
		private int progress;
		
		public DownloadAction(String urlAddress,String fileName){
			this.urlAddress=urlAddress;
			this.fileName=fileName;
		}
		
		public void execute(){
			try {
				URL url = new URL(urlAddress);
				// The request is sent when the worker reads the length or the stream.
				final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				progressBar.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						try {
							// The length needs the connection, so it is read off the main thread.
							max=conn.getContentLength();
							// max is compared with progress in getProgress to hide the bar.
							progressBar.setMax(max);
							File file=new File("/mnt/sdcard/selritia/"); 
							if(!file.exists()){
								// mkdir makes only the last folder, not missing parents.
								file.mkdir();
							}
							is = new BufferedInputStream(conn.getInputStream());
							os = new BufferedOutputStream(new FileOutputStream(new File(file.getAbsolutePath(), fileName)));
							progress=0;
							if (is != null) {
								int b;
								while ((b = is.read()) != -1) {
									os.write(b);
									progress++;
									// Posting every 100 bytes rather than every byte limits the
									// message count, so a 1050-byte file posts 10.
									if (progress % 100 == 0) {
										Message msg = new Message();
										msg.what = MSG_PROGRESS;
										handler.sendMessage(msg);
									}
								}
								is.close();
								os.close();
								// The streams are closed first so the file is complete before it
								// is installed.
								installApp();
								dialog.dismiss();
							} 
						} catch (IOException e) {
							e.printStackTrace();
						}
					};
				}.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public int getProgress(){
			// Hides the bar once the counted bytes equal the reported length.
			if(progress==max){
				progressBar.setVisibility(View.GONE);
			}
			return progress;
		}
	}
}
