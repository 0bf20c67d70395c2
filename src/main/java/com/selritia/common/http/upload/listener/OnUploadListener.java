/*
 * Upload outcome callback: typed result data on success, or an int error code and a message.
 */
package com.selritia.common.http.upload.listener;

import com.selritia.common.http.upload.FileUploadInfo;

public interface OnUploadListener<T> {
    void onSuccess(FileUploadInfo uploadInfo, T resultData);

    void onError(FileUploadInfo uploadInfo, int errType, String errMsg);
}
