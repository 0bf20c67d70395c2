/*
 * Keeps the app's process-wide state: a static handle to the one Application object, a static list
 * of open activities, and many public mutable fields that screens read and write as shared space
 * for workflow, attachments and mail. onCreate must run before getInstance returns anything but
 * null. It sets the handle, installs the crash handler, turns logging off, reads the screen size
 * once and starts JPush. exit and getCurrentActivity both work off the activities list, which
 * holds whatever other code adds to it.
 */
package com.selritia.oa_school.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selritia.oa_school.datamodel.mail.Mail;
import com.selritia.oa_school.util.CrashHandler;
import com.selritia.oa_school.util.NotificationManagerUtils;
import com.selritia.oa_school.util.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局上下文
 * 
 */
public class App extends Application {
	//保存Activity列表并用于退出时finish，以实现退出功能
	public static List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Set only in onCreate, so it is null until the framework creates this Application.
	 */
	private static App app;//单例
	
	public String[] dataCollect;//数据采集参数
	public String fileName;
	
	public int urge_return;//是否回退
	/**
	 * Soft references let the garbage collector drop cached bitmaps when memory runs low. A key
	 * can still be present while its reference returns null, and then the bitmap has to be loaded
	 * again.
	 */
	public Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>();//软引用集合
	public int fileNum = 0;//文件总数
	/**
	 * Fixed at 10 slots that start as null; an index of 10 or above throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public File[] fileArray = new File[10];//不超过10个文件
	public File file = null;
	/**
	 * These are instance lists, separate from Global's static lists of the same names, so filling
	 * one does not fill the other.
	 */
	public ArrayList transactNames = new ArrayList();
	public ArrayList transactIds = new ArrayList();
	public int defaultTransactorId = 0;
	
	
	public ArrayList aList = new ArrayList();//全局工参数组列表，实际上就是字典表
	public ArrayList applyList = new ArrayList();//用于存放申请人名字
	public ArrayList transactList = new ArrayList();//用于存放候选ID的列表
	public ArrayList returnList = new ArrayList();//用于存放将要退回的角色列表
	
	public ArrayList broadCastList = new ArrayList();
	
	public Dialog errorDialog;// 出错时弹出的对话框
	public int fatherId = 0;//父路由Id
	public int invalid_delete_withdraw = 0;
	public String filePath = "";
	public String workflowNum = "";//流水号
	public int stepNum = 0;//步骤
	public int nodeId = 0;//当前节点Id

	public List<HashMap> tmpList=new ArrayList<HashMap>();//发文 附件列表
	public ArrayList<String> attachmentNameList = new ArrayList<String>();//全局附件名称和
	/**
	 * Like fileArray, this has a fixed length of 10 and its entries start as null.
	 */
	public String[] fileUpLoad=new String[10];//待上传的附件名称数组
	public StringBuffer saveName = new StringBuffer();
	public ArrayList<String> tmp = new ArrayList<String>();
	public Mail mailItem = new Mail();

	
	/**
	 * 对象被创建时最先执行的方法
	 */
	@Override
	public void onCreate() {
		// Assigned first so that getInstance returns this object to any code that runs later in
		// this method or afterwards.
		app = this;
		// 捕获异常
		CrashHandler crashHandler = CrashHandler.getInstance();
		// The crash handler is set up before super.onCreate, so it is in place before the rest of
		// startup runs.
		crashHandler.init(this);
		crashHandler.setOpen(true);
		//设置log日志开启，如为false则关闭
		Utils.setupLog(false);
		super.onCreate();
		// 获得屏幕大小
		getScreenSize();
		// 注册推送
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
	}

	/**
	 * 获取实例 单例模式
	 */
	public static App getInstance() {
		return app;
	}

	/**
	 * 错误信息对话框创建
	 */
	public void errorDialog() {
		// Builds the dialog and stores it in errorDialog without showing it, and each call
		// replaces the previous dialog. Both buttons only show a toast.
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setTitle("登录已退出");
		builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "点击了重新登录", 3000).show();
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "退出", 3000).show();
			}
		});
		errorDialog = builder.create();
		// A touch outside the dialog does not close it, so the user has to press one of the
		// buttons.
		errorDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 清除栈内所有的Activity
	 */
	public static void exit() {
		// 清除通知栏通知
		NotificationManagerUtils.clearNotification();
		// Finishes each activity in list order; the list itself is left unchanged.
		for (Activity a : activities) {
			a.finish();
		}
	}

	/**
	 * 获取当前序列的栈顶Activity
	 * 
	 * @return Activity
	 */
	public static Activity getCurrentActivity() {
		// The last entry added counts as the top. An empty list throws IndexOutOfBoundsException,
		// because size() - 1 is then -1.
		return activities.get(activities.size() - 1);
	}

	/**
	 * 判断系统版本是否为sdk4.4及以上
	 * 
	 * @return boolean
	 */
	public static boolean isSDK4_4_More() {
		// JELLY_BEAN_MR2 is API 18, so the test passes from API 19 (Android 4.4) upward and
		// returns false on API 18.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;// 判断系统版本是否为sdk4.4及以上
	}

	private int screenWidth, screenHeight;

	/**
	 * Called only from onCreate and never refreshed, so the values are those of the default
	 * display at startup.
	 */
	private void getScreenSize() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		this.screenWidth = wm.getDefaultDisplay().getWidth();
		this.screenHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Returns 0 if called before onCreate has run getScreenSize.
	 */
	public int getScreenWidth() {
		return this.screenWidth;
	}

	public int getScreenHeight() {
		return this.screenHeight;
	}
}
