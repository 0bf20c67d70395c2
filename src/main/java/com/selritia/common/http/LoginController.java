/*
 * Holds static login state shared by the whole process: the token header name and value, plus
 * retry limits and counters for token fetching and auto-login.
 */
package com.selritia.common.http;

/**
 * 登录控制类
 */
public class LoginController {
	/**
	 * 请求头 Token Key
	 */
	public static String TOKEN_HEAD_KEY = "Authorization";
	/**
	 * 令牌
	 */
	public static String token = "";

	/**
	 * 最大重试量
	 */
	public static int retryGetTokenMaxCount = 3;
	/**
	 * 重试次数
	 */
	public static int retryGetTokenCount = 0;
	/**
	 * 最大重试量
	 */
	public static int retryAutoLoginMaxCount = 3;
	/**
	 * 重试次数
	 */
	public static int retryAutoLoginCount = 0;

	/**
	 * 重置重试最大量
	 *
	 * @param count
	 */
	public static void resetRetryMaxCount(int count) {
		// Only counts from 1 to 9 are accepted, and both limits change together; 0 or 10 leaves
		// them as they were.
		if (count > 0 && count < 10) {
			retryGetTokenMaxCount = count;
			retryAutoLoginMaxCount = count;
		}
	}

}
