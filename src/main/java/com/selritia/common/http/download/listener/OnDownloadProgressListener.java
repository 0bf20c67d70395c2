/*
 * Callback that reports, for one download task, the bytes received so far against the total size.
 */
package com.selritia.common.http.download.listener;

import com.selritia.common.http.download.FileDownloadTask;

// 文件下载进度监听器
public interface OnDownloadProgressListener {
	void onProgressUpdate(FileDownloadTask task, long downloaded, long totalSize);
}
