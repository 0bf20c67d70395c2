/*
 * Int codes classifying why a download failed: a network error, an invalid URL, or anything else.
 */
package com.selritia.common.http.download;

/**
 * 错误类型
 */
public class DownloadErrorType {
	public static int ERROR_NETWORK = 0; // 网络错误
	public static int ERROR_URL_INVALID = 1; // 无效的url
	public static int ERROR_OTHER = 2; // 其他错误
}
