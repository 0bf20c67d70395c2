/*
 * Stand-in for the JPush client SDK. No push service is reached: it keeps the device's alias and
 * tags in memory, answers registrations at once, and defines the broadcast
 * names a receiver compares against. Only the members the app calls are here.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String alias = "";
	private static Set<String> tags = new LinkedHashSet<String>();

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing here; the JPush SDK's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int number) {
	}

	public static void onResume(Activity activity) {
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		setAliasAndTags(context, newAlias, newTags, null);
	}

	/**
	 * Calls back at once with code 0 and keeps the alias and tags in memory only; the SDK reports
	 * the result later, after its server replies.
	 */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		alias = newAlias == null ? "" : newAlias;
		tags = newTags == null ? new LinkedHashSet<String>() : filterValidTags(newTags);
		if (callback != null)
			callback.gotResult(0, alias, tags);
	}

	/** Keeps the tags that are 1 to 40 letters, digits or _!@#$&*+=.| characters. */
	public static Set<String> filterValidTags(Set<String> in) {
		Set<String> out = new LinkedHashSet<String>();
		for (String tag : in)
			if (tag != null && tag.matches("[\\p{L}\\p{N}_!@#$&*+=.|]{1,40}"))
				out.add(tag);
		return out;
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void reportNotificationOpened(Context context, String msgId) {
	}
}
