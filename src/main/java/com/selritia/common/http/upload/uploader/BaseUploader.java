/*
 * Abstract uploader contract: upload sends the file described by the info object, feeds byte
 * counts to the listener, and either returns a String or throws IOException; cancel is given the
 * same kind of info object to stop that upload.
 */
package com.selritia.common.http.upload.uploader;

import com.selritia.common.http.upload.FileUploadInfo;
import com.selritia.common.http.upload.listener.OnFileTransferredListener;

import java.io.IOException;

public abstract class BaseUploader {

    public abstract String upload(FileUploadInfo uploadInfo, OnFileTransferredListener listener)
            throws IOException;

    public abstract void cancel(FileUploadInfo uploadObj);
}
