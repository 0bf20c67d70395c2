/*
 * Plain holder describing one file to upload: the multipart part name, the file name, its content
 * as bytes and an optional progress listener. The names default to empty strings, while the
 * content and the listener stay null unless they are set.
 */
package com.selritia.common.http;

import com.selritia.common.okhttp.progress.ProgressListener;

public class UploadFileItem {
    /**
     * Stays at its default when the two- or three-argument constructor is used, since those never
     * set it.
     */
    private String partName = "";
    private String fileName = "";
    private byte[] fileContent;
    private ProgressListener progressListener;


    public UploadFileItem() {
    }


    public UploadFileItem(String partName, String fileName, byte[] fileContent) {
        this.partName = partName;
        this.fileName = fileName;
        this.fileContent = fileContent;
    }


    public UploadFileItem(String fileName, byte[] fileContent) {
        this.fileName = fileName;
        this.fileContent = fileContent;
    }


    /**
     * The only constructor that attaches a progress listener; the part name keeps its default.
     */
    public UploadFileItem(String fileName, byte[] fileContent, ProgressListener progressListener) {
        this.fileName = fileName;
        this.fileContent = fileContent;
        this.progressListener = progressListener;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public byte[] getFileContent() {
        return fileContent;
    }


    public void setFileContent(byte[] fileContent) {
        // The array is stored as given, so later changes to it by the caller show through this
        // item.
        this.fileContent = fileContent;
    }


    public String getPartName() {
        return partName;
    }


    public void setPartName(String partName) {
        this.partName = partName;
    }


    public ProgressListener getProgressListener() {
        return progressListener;
    }


    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

}
