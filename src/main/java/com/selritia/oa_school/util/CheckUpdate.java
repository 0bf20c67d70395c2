/*
 * Checks on a background thread whether a newer app version exists, then reacts on the UI thread.
 * action starts a LoadDataAsyncTask whose CheckVersion fetches a server list over HTTP and finds
 * the line for the current Global address and port. It parses that line's attributes, compares the
 * server's version code with the installed one, fetches the update text and sends a code to
 * mHandler. mHandler then shows an optional or mandatory update dialog, opens the download screen,
 * or reports that the app is current. setParameters must be called first, since the activity,
 * callback handler and VersionService come from it.
 */
package com.selritia.oa_school.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.selritia.oa_school.activity.system.DownloadFile;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.system.Version;
import com.selritia.oa_school.service.system.VersionService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckUpdate {

	private static CheckUpdate instance = null;

	private Activity mActivity;
	private Handler otherHandler = null;

	private String versionCodeStr;
	private LoadDataAsyncTask loadDataAsyncTask;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that first calls getInstance; that must be the main thread for the dialogs and toasts.
	 * CheckVersion sends only 101, 102, 103 and 104.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Util.showDialog3(mActivity, "网络连接失败,请检查网络配置.", "提示",
						null);
				break;
			case 2:
				Util.showDialog3(mActivity, "登录失败，请重试", "提示", null);
				break;
			case 101:
				updateVersionDialog();
				break;
			case 102:
				// With controlVersion set, the user sees both version codes in a toast; otherwise
				// the caller's handler receives the same code 102 to learn no update is needed.
				if (controlVersion )
				{
					Toast.makeText(mActivity, "版本信息:\n当前版本:" + local + "\n最新版本:"
							+ versionCodeStr, Toast.LENGTH_SHORT).show();
				}
				else 
				{
					if (otherHandler != null)
					{
						otherHandler.sendEmptyMessage(102);
					}
				}
				break;
			case 103:
				updateImportentVersionDialog();
				break;
			case 104:
				startDownloadActivity(104);
				break;
			case 1102:
				Util.dismissDialogProgress();
				break;
			case 1000:
				Toast.makeText(mActivity, "下载失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public static synchronized CheckUpdate getInstance() {
		if (instance == null) {
			instance = new CheckUpdate();
		}
		return instance;
	}

	/**
	 * 设置更新检查的参数
	 */
	public CheckUpdate setParameters(Activity activity,Handler otherHandler, boolean controlVersion)
	{
		this.mActivity= activity;
		this.otherHandler = otherHandler;
		this.controlVersion = controlVersion;
		service = new VersionService(mActivity);
		// Returns the singleton so the call can be chained straight into action.
		return instance;
	}

	private CheckUpdate() {

	}

	public void action()
	{

		// A check that is still pending or running makes this call a no-op, so repeated calls
		// never start overlapping checks.
		if (loadDataAsyncTask != null) {
			AsyncTask.Status status = loadDataAsyncTask.getStatus();
			if (status != AsyncTask.Status.FINISHED) {
				return;
			}
		}

		loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute("");
	}

	public void updateImportentVersionDialog() {
		// The second action exits the whole process, so the user cannot continue without taking
		// this update.
		Util.showDialogUpData(mActivity, versionMessage, "重要更新", new Runnable() {

			@Override
			public void run() {
				startDownloadActivity(103);
			}
		}, new Runnable() {

			@Override
			public void run() {
				System.exit(0);
			}
		});
	}

	public void updateVersionDialog() {

		Util.showDialogUpData(mActivity, versionMessage, "发现新版本", new Runnable() {

			@Override
			public void run() {
				startDownloadActivity(101);
			}
		}, null);

	}

	private void startDownloadActivity(int witch) {
		Intent intent = new Intent(mActivity, DownloadFile.class);
		intent.putExtra("version", version);
		intent.putExtra("witch", witch);
		mActivity.startActivity(intent);
	}

	private boolean controlVersion = false;
	VersionService service = null;
	Version version = null;

	/**
	 * Every failure is caught by the outer catch and ends the check silently, with no message
	 * sent. This covers a request error, a parse error that makes getXml return null, and a
	 * non-numeric version code.
	 */
	private void CheckVersion() {

		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(Global.getSystemUrl());
			HttpResponse response = client.execute(request);

			BufferedReader readScene = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			String line;
			while ((line = readScene.readLine()) != null) {

				// Only the first line naming both the current address and port is used; the loop
				// breaks after it, and if no line matches, nothing is sent.
				if ((line.contains(Global.address))
						&& line.contains(Global.port + "")) {
					// Wrapping the line in an extra root element lets it be parsed as one XML
					// document around its Sys element.
					line = "<Syss>" + line + "</Syss>";
					HashMap<String, Object> menuMap = getXml(line);
					url = Global.baseUrl + menuMap.get("updateMessageUrl");
					version = service.get();

					versionCodeStr = menuMap.get("versionCode") + "";
					try {
						local = mActivity.getPackageManager().getPackageInfo(
								mActivity.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					Log.i("AAA","app更新版本号:"+versionCodeStr);
					// Version codes are read as major*100 + minor. Installed 205 and server 301
					// give majors 2 and 3, so code 104 opens the download at once. With installed
					// 205 and server 207, the major is the same and the difference is 2, so 101
					// offers an optional update. Server 208 gives a difference of 3, and 103
					// forces the update. A difference of 0 or less sends 102.
					int curForce = local / 100;
					int curMinor = local % 100;

					int latestForce = Integer.parseInt(versionCodeStr) / 100;
					int latestMinor = Integer.parseInt(versionCodeStr) % 100;

					if (latestForce > curForce) {
						downloadVersionMessage(url, 104);
						return;
					} else {
						int result = Integer.parseInt(versionCodeStr) - local;
						if (result >= 1 && result < 3) {
							downloadVersionMessage(url, 101);
							return;
						} else if (result >= 3) {
							downloadVersionMessage(url, 103);
							return;
						}
					}
					mHandler.sendEmptyMessage(102);
					break;
				}
			}
		} catch (Exception e) {
			// 检查失败时忽略
		}

	}

	private String url = "";
	private String versionMessage = "是否现在更新？";
	private int local = -1;	

	/**
	 * e is the handler code to send, and it is sent whether or not the text could be read; an
	 * empty body keeps the previous versionMessage.
	 */
	private void downloadVersionMessage(String urlStr, int e) {
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			BufferedReader versionScene = new BufferedReader(
					new InputStreamReader(urlConn.getInputStream()));
			StringBuffer bufferMsg = new StringBuffer();
			String tmp = null;
			while ((tmp = versionScene.readLine()) != null) {
				bufferMsg.append(tmp + "\n");
			}
			tmp = bufferMsg.toString();
			if (!tmp.equals("")) {
				versionMessage = tmp;
			}
			mHandler.sendEmptyMessage(e);
		} catch (Exception ex) {
			mHandler.sendEmptyMessage(e);
		}

	}

	/**
	 * Reads only the first Sys element's attributes, where a missing attribute gives an empty
	 * string; any parse failure makes it return null.
	 */
	private HashMap<String, Object> getXml(String mainMenu) {
		HashMap<String, Object> menuMap = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// 禁止DTD与实体展开，防止外部实体注入
			try {
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(mainMenu.getBytes());
			Document doc = docBuilder.parse(stream);
			Element element = doc.getDocumentElement();
			NodeList menuList = element.getElementsByTagName("Sys");
			menuMap = new HashMap<String, Object>();
			Element e = (Element) menuList.item(0);
			menuMap.put("name", e.getAttribute("name"));
			menuMap.put("adress", e.getAttribute("adress"));
			menuMap.put("port", e.getAttribute("port"));
			menuMap.put("versionCode", e.getAttribute("versionCode"));
			menuMap.put("updateMessageUrl", e.getAttribute("updateMessageUrl"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return menuMap;
	}

	class LoadDataAsyncTask extends AsyncTask<String, Integer, Integer> {
		private final int RESULT_OK = 10000;// 执行成功

		LoadDataAsyncTask() {

		}

		@Override
		protected Integer doInBackground(String... params) {
			CheckVersion();
			// The result is constant and no onPostExecute is defined, so every outcome is reported
			// through mHandler instead.
			return RESULT_OK;
		}
	}

}
