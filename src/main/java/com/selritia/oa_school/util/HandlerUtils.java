/*
 * Lets any thread run code or show a toast on the main thread through one static Handler bound to
 * the main Looper.
 */
package com.selritia.oa_school.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.selritia.oa_school.config.App;

/**
 * 全局Handler
 *
 */
public class HandlerUtils {

    ////////////////////Handler消息类型定义////////////////////
    /**
     * Toast提示消息
     */
    public static final int TOAST_TEXT = 0X01;

    /**
     * A message whose what is TOAST_TEXT must carry its text as a String in obj; other what values
     * are accepted but ignored by handleMessage.
     */
    public static boolean send(Message message) {
        return mHandler.sendMessage(message);
    }

    public static boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    public static void removeCallback(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public static void removeAllCallbackAndMessages() {
        // Passing null removes every pending callback and message on this shared handler,
        // including those queued by other callers.
        mHandler.removeCallbacksAndMessages(null);
    }

    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TOAST_TEXT:
                    String text = (String) msg.obj;
                    Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
