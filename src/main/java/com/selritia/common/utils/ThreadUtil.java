/*
 * Detects whether code runs on the Android main thread and prefixes log messages with the thread
 * kind and id.
 */
package com.selritia.common.utils;

import android.os.Looper;

/**
 * 该工具来处理多线程相关的问题
 *
 */
public class ThreadUtil {
    /**
     * %d takes the thread id and %s the message, so id 12 with "load" on a worker thread gives
     * "ChildThread-12: load".
     */
    private static final String MAIN_THREAD_MSG = "MainThread-%d: %s";
    private static final String CHILD_THREAD_MSG = "ChildThread-%d: %s";

    /**
     * 判断是否为主线程
     * @return 是主线程返回true，否则返回false
     */
    public static boolean isMainThread() {
        // Compares thread identity with the thread owning the main Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 获取线程信息
     * @return 带有线程类型及线程id前缀的信息
     */
    public static String getThreadMsg(String msg) {
        if (ThreadUtil.isMainThread()) {
            return String.format(MAIN_THREAD_MSG, Thread.currentThread().getId(), msg);
        }
        else {
            return String.format(CHILD_THREAD_MSG, Thread.currentThread().getId(), msg);
        }
    }
}
