/*
 * Reports bytes uploaded so far, the total bytes and the current speed in bytes per second.
 */
package com.selritia.common.http.upload.listener;

public interface OnUploadProgressListener {
    void onProgress(long currentUploaded, long totalSize, int speedInBytePerSecond);
}
