/*
 * Callback reporting bytes downloaded so far, the total length, and a completion flag.
 */
package com.selritia.common.okhttp.interceptor;

public interface DownloadFileProgressListener {
    void updateProgress(long downloadLength, long contentLength, boolean done);
}
