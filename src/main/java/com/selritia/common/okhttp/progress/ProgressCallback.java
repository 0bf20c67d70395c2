package com.selritia.common.okhttp.progress;

/**
 * Receives progress with the byte count read so far, the total length and the derived percentage.
 */
interface ProgressCallback {

    /**
     * 当前进度
     *
     * @param percent   百分比
     * @param bytesRead 已读取的字节
     * @param length    总字节数
     */
    void onProgressChanged(long bytesRead, long length, float percent);
}
