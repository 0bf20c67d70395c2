/*
 * Wraps the JPush SDK calls the app uses: init, resume, stop, report and alias/tag registration.
 * initAliasAndTags registers alias "platformKey_sysId_userId" and tags {platformKey, sysId} for
 * the logged-in user, and retries from its own callback. Two static fields are shared across
 * calls: a retry counter and a success flag. Once the flag is set, registration is skipped until
 * clearAliasAndTags wipes alias, tags and the flag. Every wrapper catches and prints its
 * exceptions.
 */
package com.selritia.oa_school.util.jpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selritia.oa_school.activity.system.LoginActivity;
import com.selritia.oa_school.config.App;

import java.util.HashSet;
import java.util.Set;

public class JpushUtils {
	
	/**
	 * Failure counter for the current registration; reset by initAliasAndTags and increased in the
	 * callback on each failure.
	 */
	private static int initAliasAndTagsTime = 0;
	
	/**
	 * Once true, later initAliasAndTags calls do nothing until clearAliasAndTags resets it.
	 */
	private static boolean mIsSetJpushAliasAndTagsSuccessful = false;
	
	/**
	 * setLatestNotificationNumber(1) keeps only the newest notification in the notification bar.
	 */
	public static void init(Context context) {
		try {
			JPushInterface.setDebugMode(true);
			JPushInterface.init(context);
			JPushInterface.setLatestNotificationNumber(context, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onResume(Activity activity) {
		try {
			JPushInterface.onResume(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置别名和标签
	 * 
	 * @param context
	 * @param platformKey
	 * @param sysId
	 * @param userId
	 */
	public synchronized static void initAliasAndTags(final Context context, final String platformKey, long sysId, long userId) {
		try {
			// Reset first so every new registration gets a fresh retry budget.
			initAliasAndTagsTime = 0;
			// Registers only while LoginActivity.onlineInfo is set and no earlier registration has
			// succeeded.
			if (!mIsSetJpushAliasAndTagsSuccessful && LoginActivity.onlineInfo != null) {
				Log.i("JPush", "--------------开始设置推送--------------:");
				final String alias = getAlias(platformKey, sysId, userId);
				final Set<String> tags = getTags(platformKey, sysId);
				final TagAliasCallback tagAliasCallback = new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String arg1,
							Set<String> arg2) {
						try {
							if (responseCode != 0) {
								Log.i("JPush", "--------------设置失败--------------:" + getErrorMsg(responseCode));
								// Post-increment tests the old value, so counts 0 to 4 may retry:
								// the sixth failure, seen with count 5, only logs.
								if (initAliasAndTagsTime++ < 5) {
									// 6002 is a timeout: waits one second on the callback thread,
									// then retries with the same callback.
									if (responseCode == 6002) {
										Thread.sleep(1000);
										JPushInterface.setAliasAndTags(context, alias, tags, this);
									} else if (responseCode == 6008) {
										tags.clear();
										JPushInterface.setAliasAndTags(context, alias, tags, this);
										initAliasAndTagsTime = 5;
										Log.i("JPush", "tag/alias 超出总长度限制，不注册标识tag");
									}
								} else {
									Log.i("JPush", "--------------设置超时,已经重试5次--------------");
								}
								
							} else {
								// Success makes later initAliasAndTags calls do nothing.
								mIsSetJpushAliasAndTagsSuccessful = true;
								Log.i("JPush", "--------------设置成功 --------------");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				JPushInterface.setAliasAndTags(context, alias, tags, tagAliasCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取别名
	 * 
	 * @param platformKey
	 * @param sysId
	 * @param userId
	 * @return
	 */
	private static String getAlias(String platformKey, long sysId, long userId) {
		// Example: "ABC", 3, 42 gives "ABC_3_42".
		return LoginActivity.onlineInfo != null ? platformKey + "_" + sysId + "_" + userId : String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * 获取标签
	 * 
	 * @param platformKey
	 * @param sysId
	 * @return
	 */
	private static Set<String> getTags(String platformKey, long sysId) {
		// The HashSet holds one tag when platformKey equals the sysId text.
		Set<String> classidSet = new HashSet<String>();
		classidSet.add(platformKey);
		classidSet.add(String.valueOf(sysId));
		// filterValidTags drops tags the SDK would reject.
		return JPushInterface.filterValidTags(classidSet);
	}

	/**
	 * 清除别名标签
	 */
	public static void clearAliasAndTags() {
		try {
			// An empty alias and an empty tag set remove the device's registration.
			JPushInterface.setAliasAndTags(App.getInstance(), "", new HashSet<String>());
			// Clearing the flag lets the next initAliasAndTags register again.
			mIsSetJpushAliasAndTagsSuccessful = false;
			JPushInterface.clearAllNotifications(App.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停用推送
	 */
	public static void stopPush() {
		try {
			JPushInterface.stopPush(App.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 恢复推送
	 */
	public static void resumePush() {
		try {
			JPushInterface.resumePush(App.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 被推送通知的reportMsgId
	 *         
	 * @param msgId
	 */
	public static void reportNotificationOpened(String msgId) {
		try {
			JPushInterface.reportNotificationOpened(App.getInstance(), msgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取错误信息
	 * 
	 * @param errorCode
	 * @return
	 */
	private static String getErrorMsg(int errorCode) {
		// Codes outside 6001 to 6008 map to an empty string.
		String result = "";
		switch (errorCode) {
		case 6001:// 无效的设置，tag/alias 不应参数都为 null
			result = "无效的设置，tag/alias 不应参数都为 null";
			break;
		case 6002:// 设置超时，建议重试
			result = "设置超时，建议重试";
			break;
		case 6003:// alias 字符串不合法，有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字。
			result = "alias 字符串不合法，有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字。";
			break;
		case 6004:// alias超长。最多 40个字节中文 UTF-8 是 3 个字节
			result = "alias超长。最多 40个字节，中文 UTF-8 是 3 个字节";
			break;
		case 6005: // 某一个 tag 字符串不合法，有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字。
			result = "某一个 tag 字符串不合法，有效的别名、标签组成：字母（区分大小写）、数字、下划线、汉字。";
			break;
		case 6006:// 某一个 tag 超长。一个 tag 最多 40个字节
			result = "某一个 tag 超长，一个 tag 最多 40个字节";
			break;
		case 6007:// tags 数量超出限制。最多 100 这是一台设备的限制。一个应用全局的标签数量无限制。
			result = "tags 数量超出限制。最多 100个这是一台设备的限制，一个应用全局的标签数量无限制。";
			break;
		case 6008:// tag/alias 超出总长度限制。总长度的最多 1K 字节
			result = "tag/alias 超出总长度限制，总长度最多 1K 字节";
			break;
		default:
			result = "";
		}
		return result;
	}

}
