/*
 * Process-wide uncaught exception handler, installed once through the singleton. When switched on
 * with setOpen, it logs the stack trace to logcat and appends it with a timestamp to crash.txt. It
 * then always forwards to the handler that was installed before it, so the usual crash handling
 * still runs.
 */
package com.selritia.oa_school.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：打开时把异常写入 SD 卡日志，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private boolean open;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Skipping when already installed keeps defaultHandler from pointing back at this object,
		// which would make uncaughtException call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (open) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			Log.e("CrashHandler", sw.toString());
			Util.saveLogToSD("crash.txt", Tools.getLocalDateTime() + "\n" + sw);
		}
		// Null only if no default handler existed at init, in which case nothing further runs
		// after logging.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
