package com.selritia.common.java.io;

import java.io.File;

/**
 * 文件变化监听
 * 
 *
 */
public interface FileChangeListener {

    /**
     * 文件变化
     * @param file
     */
    void onFileChange(File file);
}
