/*
 * Decides how to sign the user in from the launching intent's extras: an OA token leads to login5,
 * a request token leads to login4, and otherwise the user is either offered removal of the
 * separate client package or sent to LoginActivity. Both token paths first run getDataThread,
 * which downloads the server list into address.xml and posts message 0 carrying the flag.
 * bjHandler then calls loginAction on the main thread, which copies the chosen address and port
 * into Global and starts the matching login thread. Success posts message 1 to open PanelActivity,
 * and failures appear as toasts through showLoginFailed.
 */
package com.selritia.oa_school.activity.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.selritia.oa_school.R;
import com.selritia.oa_school.command.system.FunctionModule;
import com.selritia.oa_school.config.Global;
import com.selritia.oa_school.datamodel.system.Address;
import com.selritia.oa_school.datamodel.system.Login;
import com.selritia.oa_school.datamodel.system.OnlineInfo;
import com.selritia.oa_school.service.system.AddressService;
import com.selritia.oa_school.service.system.LoginService;
import com.selritia.oa_school.service.userinfo.UserInfoService;
import com.selritia.oa_school.transport.Connector;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.Utils;
import com.selritia.oa_school.util.workflow.ActivityOperate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {
	private Activity activity = this;
	private SharedPreferences sharePref;
	private Bundle bundle;
	public OnlineInfo onlineInfo = null;
	/**
	 * Built during field initialization with this activity, so it exists before onCreate and is
	 * shared by both login threads and getModule.
	 */
	LoginService loginService = new LoginService(activity);
	private List<Address> addressList = new ArrayList<Address>();
	/**
	 * The no-argument Handler binds to the thread constructing the activity, which is the main
	 * thread, so background threads use it to reach the UI.
	 */
	public bjHandler handler = new bjHandler();
	private Context context = this;
	private FunctionModule mFModule = new FunctionModule(activity);
	private String oaPlatformKey;
	private String oaToken;
	private String rrtPlatformKey;
	private String platformKey;
	private String requestToken;

	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOperate.getAppManager().addActivity(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		Connector.init();
		// The same "UserInfo" preferences file that ReLogin reads; getModule writes WebServerPath_
		// and sendWay into it.
		sharePref = getSharedPreferences("UserInfo", MODE_PRIVATE);
		bundle = new Bundle();
		// The "Main" flag travels with every hand-off to LoginActivity, from both the direct path
		// and message 2.
		bundle.putBoolean("Main", true);
		Intent intent = getIntent();
		oaPlatformKey = intent.getStringExtra("oaPlatformKey");
		oaToken = intent.getStringExtra("oaToken");
		rrtPlatformKey = intent.getStringExtra("rrtPlatformKey");
		Log.i("AAA", "oaPlatformKey:" + oaPlatformKey
				+ "  rrtPlatformKey:" + rrtPlatformKey);
		platformKey = intent.getStringExtra("platformKey");
		requestToken = intent.getStringExtra("requestToken");
		Log.i("AAA", "platformKey:" + platformKey);
		// OA extras are checked first, so an intent carrying both kinds of token takes flag 214;
		// flag 213 is used only when the OA pair is absent.
		if (oaPlatformKey != null && !oaToken.equals("")) {
			new getDataThread(214).start();
		} else if (requestToken != null && !requestToken.equals("")) {
			new getDataThread(213).start();
		} else {
			// The receiver is registered before the dialog appears, so a completed uninstall
			// triggers message 2 and moves on to LoginActivity; declining the dialog just
			// finishes.
			if (isAppInstalled("com.selritia.oa.client.activity")) {
				registerBoradcastReceiver(ACTION_APP_REMOVED);
				// 卸载
				Util.showDialog(activity,
						"请问你确定卸载吗？", "卸载旧版OA",
						new Runnable() {
							@Override
							public void run() {
								uninstall();
							}
						}, new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
			} else {
				Utils.startActivity(this, LoginActivity.class, bundle);
				finish();
			}
		}
	}

	/**
	 * Installation is inferred only from whether getPackageInfo throws NameNotFoundException; the
	 * returned info itself is ignored.
	 */
	private boolean isAppInstalled(String packagename) {
		boolean installed = false;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * ACTION_DELETE only opens the system uninstall prompt; the outcome arrives later as a
	 * package-removed broadcast.
	 */
	public void uninstall() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:com.selritia.oa.client.activity")); // uninstall
		startActivity(intent);
	}

	/**
	 * Matches by substring, not equality: for strs {"abc","de"} and temp "bc" it returns true. An
	 * empty array returns false.
	 */
	public static boolean isHave(String[] strs, String temp) {
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].indexOf(temp) != -1) {
				return true;
			}
		}
		return false;
	}

	private void loginAction(int flag) {
		AddressService as = new AddressService(context);
		addressList = as.getAddressList();
		String address = null;
		int port = 0;
		boolean isFind = false;
		if (flag == 214) {

			// For flag 214 the trimmed platform key of each entry must equal rrtPlatformKey
			// exactly. With no match, a toast is shown and no login starts.
			for (int i = 0; i < addressList.size(); i++) {
				String Key = addressList.get(i).getPlatformKey().trim();
				if (!TextUtils.isEmpty(Key) && Key.equals(rrtPlatformKey)) {
					address = addressList.get(i).getAddress();
					port = addressList.get(i).getPort();
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				Utils.showToast(activity, "平台key不匹配,请联系客服人员");
				return;
			}
		}
		if (flag == 213) {
			// For flag 213 each entry holds a comma-separated key list, and the first entry with
			// any key containing platformKey wins. With no match, address stays null and port 0,
			// yet login4 still runs.
			for (int i = 0; i < addressList.size(); i++) {
				String[] platformKeys = addressList.get(i).getYxtPlatformKeys()
						.split("\\,");
				if (isHave(platformKeys, platformKey)) {
					address = addressList.get(i).getAddress();
					port = addressList.get(i).getPort();
					break;
				}
			}
		}
		// Global is filled before the login thread starts because loginByRRT reads Global.address
		// and Global.port through getPlatFromXml.
		Global.address = address;
		Global.port = port;
		mContext = getApplicationContext();
		Global.pkgName = getPackageName();
		Global.themeResources = mContext.getResources();
		Log.i("AAA", "address:" + address + " port:" + port);
		if (flag == 214) {
			Log.i("AAA", "oaPlatformKey:" + oaPlatformKey);
			loginByRRT(oaToken, oaPlatformKey);
		} else if (flag == 213) {
			Log.i("AAA", "platformKey:" + platformKey);
			loginByYXT(requestToken, platformKey);
		}
	}

	// 手机端登录
	private void loginByYXT(final String requestToke, final String platformKey) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Looper.prepare lets code on this worker thread create handlers or toasts;
				// Looper.loop at the end then blocks this thread until its looper quits.
				Looper.prepare();
				try {
					onlineInfo = loginService
							.login4(requestToke, platformKey);
					boolean rs = onlineInfo.isLoginState();
					if (rs) {
						UserInfoService userInfoService = new UserInfoService(
								activity);
						// Message 1 is sent only when getUserInfo, getFileRoot and getModule all
						// run in this order; if either check returns false, no message is sent.
						if (userInfoService.getUserInfo()) {
							if (loginService.getFileRoot()) {
								getModule();
								userInfoService.getUserOtherInfo(-1, 63);
								userInfoService.getUserInfoDetail(-1, 419596);
								handler.sendEmptyMessage(1);
							}
						}
					} else {
						showLoginFailed("登录失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoginFailed("登录失败");
				}
				Looper.loop();
			}
		});
		thread.start();
	}

	// 手机端登录
	private void loginByRRT(final String oaToken, final String oaPlatformKey) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					onlineInfo = loginService.login5(oaToken, oaPlatformKey);
					boolean rs = onlineInfo.isLoginState();
					if (rs) {
						// The platform key is looked up by the address and port that loginAction
						// stored in Global.
						String plat = getPlatFromXml(Global.address,
								Global.port);
						Global.plat = plat;
						UserInfoService userInfoService = new UserInfoService(
								activity);
						if (userInfoService.getUserInfo()) {
							if (loginService.getFileRoot()) {
								getModule();
								userInfoService.getUserOtherInfo(-1, 63);
								userInfoService.getUserInfoDetail(-1, 419596);
								handler.sendEmptyMessage(1);
							}
						}
					} else {
						showLoginFailed("登录失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoginFailed("登录失败");
				}
				Looper.loop();
			}
		});
		thread.start();
	}

	protected void getModule() {
		// When getSystemInfoNew returns null, Global and the preferences are left unchanged and
		// the function modules stay unset.
		Login login = loginService.getSystemInfoNew(-1L, 31);
		if (login != null) {
			Global.WebServerPath = login.getSysSite();
			Global.isSchoolSystem = loginService.getSystemSetupInfo(1);
			// The web path and send way are each committed in a separate edit, so a failure
			// between them can leave only the first one saved.
			sharePref.edit().putString("WebServerPath_",
					login.getSysSite()).commit();
			sharePref.edit()
					.putInt("sendWay", Global.isSchoolSystem).commit();
			boolean isHasYXT = login.isHasYXT();
			mFModule.setHasYXT(isHasYXT);
			mFModule.setFunctionModule(login.getFunctionModule());
		}
	}

	/**
	 * Posting to the main-thread handler lets background threads dismiss the progress dialog and
	 * show the toast.
	 */
	private void showLoginFailed(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				Util.dismissDialogProgress();
				Utils.showToast(activity, msg);
			}
		});
	}

	String fileName = "address.xml";

	/**
	 * The constructor runs on the caller's thread, here the main thread, so the progress dialog
	 * appears before run starts on the background thread.
	 */
	class getDataThread extends Thread {
		int flag;

		getDataThread(int flag) {
			Util.showDialogProgress(activity, "请稍候", "正在连接服务器...");
			this.flag = flag;
		}

		@Override
		public void run() {

			super.run();
			try {
				String path = "/data/data/" + context.getPackageName() + "/"
						+ fileName;
				File file = new File(path);
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(Global.getSystemUrl());
				HttpResponse response = client.execute(request);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				BufferedWriter os = new BufferedWriter(new FileWriter(file));
				String line = null;
				// readLine drops line terminators and no separator is written back, so "<a>" and
				// "<b>" on two lines are saved as "<a><b>".
				while ((line = in.readLine()) != null) {
					os.write(line);
					Log.i("xmlstring2:", line);
				}
				in.close();// 关闭文件流
				os.close();// 关闭文件流
				// The flag is boxed into msg.obj as an Integer and handed to bjHandler, which then
				// calls loginAction on the main thread.
				handler.sendMessage(handler.obtainMessage(0, this.flag));
			} catch (Exception e) {
				e.printStackTrace();
				showLoginFailed("连接服务器失败");
			}

		}
	};

	/**
	 * Dispatches three codes: 0 starts loginAction with the downloaded list, 1 opens PanelActivity
	 * after a successful login, and 2 returns to LoginActivity after the package is removed.
	 */
	class bjHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The Integer is turned into text and parsed back, so 214 becomes "214" and then
				// 214 again.
				loginAction(Integer.parseInt(msg.obj + ""));
				break;
			case 1:
				Util.dismissDialogProgress();
				Intent intent = new Intent();
				intent.setClass(activity, PanelActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				Utils.startActivity(MainActivity.this, LoginActivity.class, bundle);
				finish();
				break;
			}
		}
	}

	/**
	 * The loop does not stop at a hit, so the last entry matching both address and port sets the
	 * result; the result is null when nothing matches.
	 */
	private String getPlatFromXml(String address, int port) {
		String plat = null;
		AddressService as = new AddressService(activity);
		List<Address> addresses = as.getAddressList();
		for (int i = 0; i < addresses.size(); i++) {
			Address add = addresses.get(i);
			if (address.equals(add.getAddress()) && port == add.getPort())
				plat = add.getPlatformKey();
		}
		return plat;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any removal broadcast that passes the filter sends message 2; the package in the
			// intent data is not checked.
			if (intent.getAction().equals(ACTION_APP_REMOVED)) {
				handler.sendEmptyMessage(2);
			}
		}
	};

	private void registerBoradcastReceiver(String action) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// PACKAGE_REMOVED broadcasts carry a package: URI, so without this data scheme the filter
		// would not match them.
		myIntentFilter.addDataScheme("package");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		Log.d("relogin", "注册了广播接收");
	}

	private final String ACTION_APP_REMOVED = "android.intent.action.PACKAGE_REMOVED";

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
