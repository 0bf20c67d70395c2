/*
 * Ends a download task in one of two ways: with the downloaded file, or with an int error type and
 * a message.
 */
package com.selritia.common.http.download.listener;

import com.selritia.common.http.download.FileDownloadTask;

import java.io.File;

// 文件下载过程监听
public interface OnDownloadingListener {
	void onDownloadSucc(FileDownloadTask task, File downloadedFile);

	void onDownloadFailed(FileDownloadTask task, int errorType, String errMsg);
}
