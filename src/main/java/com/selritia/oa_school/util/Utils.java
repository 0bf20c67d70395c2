/*
 * Static helpers shared across screens. It covers a switchable debug log, toasts that tell network
 * failures apart from load failures, activity launching, and comma-joined strings built from
 * users, parents or departments. It also formats week titles, checks integers, scales by density,
 * fetches images and reads the server name from manifest metadata. Every join helper goes through
 * append, so all of them follow the same comma rule.
 */
package com.selritia.oa_school.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.datamodel.patriarchContact.Patriarch;
import com.selritia.oa_school.datamodel.user.User;
import com.selritia.oa_school.util.io.Download;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 常用工具：提示、日志、列表拼接、界面跳转
 */
public class Utils {
	/** 清单中服务器名称的 meta-data 键 */
	public static final String SERVER_NAME_KEY = "SERVER_NAME";
	/**
	 * On by default; setupLog switches logging off or on for the whole app.
	 */
	private static boolean showLog = true;

	public static void setupLog(boolean open) {
		showLog = open;
	}

	/**
	 * String.valueOf turns a null msg into the text null, so a null never reaches Log.i.
	 */
	public static void showLog(String tag, String msg) {
		if (showLog)
			Log.i(tag, String.valueOf(msg));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 加载数据失败提示 */
	public static void error(Activity activity) {
		// Picks the network-error text when no connection is active, and the generic load-failure
		// text otherwise.
		showToast(activity, activity.getString(isNetworkAvailable(activity) ? R.string.STATE_LOAD_DATA_ERROR
				: R.string.NETWORK_ERROR));
	}

	public static boolean isNetworkAvailable(Context context) {
		// No connectivity service, or no active network, counts as unavailable.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void startActivity(Activity activity, Class<?> cls) {
		startActivity(activity, cls, null);
	}

	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	public static String listToNameString(List<User> list) {
		StringBuilder sb = new StringBuilder();
		for (User user : list)
			append(sb, user.getUserName());
		return sb.toString();
	}

	/** 用户编号以逗号连接，只有一个用户时就是该编号本身 */
	public static String listToIdString(List<User> list) {
		StringBuilder sb = new StringBuilder();
		for (User user : list)
			append(sb, String.valueOf(user.getUserId()));
		return sb.toString();
	}

	public static String listToPhoneString(List<User> list) {
		StringBuilder sb = new StringBuilder();
		for (User user : list)
			append(sb, user.getTelephone());
		return sb.toString();
	}

	public static String listToPatriarchNameString(List<Patriarch> list) {
		StringBuilder sb = new StringBuilder();
		for (Patriarch p : list)
			append(sb, p.getName());
		return sb.toString();
	}

	public static String listToPatriarchIdString(List<Patriarch> list) {
		StringBuilder sb = new StringBuilder();
		for (Patriarch p : list)
			append(sb, String.valueOf(p.getId()));
		return sb.toString();
	}

	public static String listToPatriarchPhoneString(List<Patriarch> list) {
		StringBuilder sb = new StringBuilder();
		for (Patriarch p : list)
			append(sb, p.getPhone());
		return sb.toString();
	}

	public static String listToDepartment(List<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> map : list)
			append(sb, map.get("depName"));
		return sb.toString();
	}

	public static String listToDepartmentIds(List<Map<String, String>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> map : list)
			append(sb, map.get("depId"));
		return sb.toString();
	}

	/**
	 * A comma goes only before the second and later values, so a, b, c join as a,b,c and an empty
	 * list gives an empty string. A null value is appended as the text null.
	 */
	private static void append(StringBuilder sb, String value) {
		if (sb.length() > 0)
			sb.append(",");
		sb.append(value);
	}

	/** 周报标题：由日期得到“yyyy年第w周” */
	public static String dealWithWeekDateStr(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setFirstDayOfWeek(Calendar.MONDAY);
			// With Monday as the first day, a Sunday counts with the week before it. getWeekYear,
			// not the calendar year, is used, so a date near the year boundary is titled with the
			// year its week belongs to. Unparseable input is returned unchanged.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			return c.getWeekYear() + "年第" + c.get(Calendar.WEEK_OF_YEAR) + "周";
		} catch (Exception e) {
			return date;
		}
	}

	public static boolean isInterger(String value) {
		// Accepts an optional leading minus and one or more digits, with nothing else. There is no
		// range check, so a value too large for int still passes.
		return value != null && value.matches("-?\\d+");
	}

	public static int pix2dip(Context context, int pix) {
		// Multiplies by the context's density and adds 0.5 to round, so 9 at density 1.5 gives 14.
		return (int) (pix * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Bitmap getImage(String url) {
		try {
			// Any failure in the download is printed and turned into null.
			return Download.getImage(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 清单 meta-data 中的服务器名称（yxt、tyb 或 qwt） */
	public static String getManifestValue() {
		// Any failure, including an app with no metadata, returns an empty string.
		try {
			App app = App.getInstance();
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData.getString(SERVER_NAME_KEY);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
