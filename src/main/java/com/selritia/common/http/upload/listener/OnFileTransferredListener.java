/*
 * Reports the bytes transferred so far against the total byte count.
 */
package com.selritia.common.http.upload.listener;

public interface OnFileTransferredListener {
    void transferred(long transferredBytes, long totalBytes);
}
