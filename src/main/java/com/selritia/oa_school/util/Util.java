/*
 * Static helpers for dialogs, plus a network check and a log writer. The loading dialog is a
 * single shared instance, and showing a new one first dismisses the old one. Both methods that
 * touch it are synchronized on the class, so the reference stays consistent across threads. The
 * confirm, notice and update dialogs are independent and report the user's choice through Runnable
 * callbacks.
 */
package com.selritia.oa_school.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.config.Global;

import java.io.File;
import java.io.FileWriter;

/**
 * 对话框与杂项工具
 */
public class Util {
	/** 全局唯一的加载对话框 */
	private static Dialog progressDialog;

	/**
	 * msg fills the layout's loading text. The dialog cannot be cancelled with back, so callers
	 * must call dismissDialogProgress when their work ends.
	 */
	public static synchronized void showDialogProgress(Context context, String title, String msg) {
		dismissDialogProgress();
		View view = View.inflate(context, R.layout.global_progressdialog, null);
		((TextView) view.findViewById(R.id.loading)).setText(msg);
		Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		progressDialog = dialog;
	}

	public static synchronized void dismissDialogProgress() {
		// dismiss can throw if the dialog's window is already gone; the error is only printed and
		// the reference is cleared anyway, so the next show starts fresh.
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		progressDialog = null;
	}

	/** 确认对话框：确定执行 onOk，取消执行 onCancel（可为空） */
	public static void showDialog(Context context, String msg, String title, final Runnable onOk,
			final Runnable onCancel) {
		// onOk runs without a null check, so it must be supplied. Both buttons close the dialog
		// before running their callback.
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(R.layout.dialog);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(msg);
		dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				onOk.run();
			}
		});
		dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (onCancel != null)
					onCancel.run();
			}
		});
		dialog.show();
	}

	/** 只有一个确定按钮的提示框 */
	public static void showDialog3(Context context, String msg, String title, final Runnable onOk) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (onOk != null)
							onOk.run();
					}
				}).show();
	}

	/** 版本更新提示：不可取消，取消按钮只在给出 onCancel 时显示 */
	public static void showDialogUpData(Activity activity, String msg, String title, final Runnable onOk,
			final Runnable onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setCancelable(false).setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onOk.run();
					}
				});
		// With no onCancel the button reads as a postpone and only closes the dialog; with
		// onCancel it becomes a quit button that runs it.
		builder.setNegativeButton(onCancel == null ? "以后再说" : "退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (onCancel != null)
					onCancel.run();
			}
		});
		builder.show();
	}

	public static boolean isNetworkAvailable() {
		return Utils.isNetworkAvailable(App.getInstance());
	}

	/** 把日志追加到 SD 卡 selritia 目录下的文件 */
	public static void saveLogToSD(String fileName, String text) {
		try {
			// The directory Global.path under external storage is created when missing, and append
			// mode keeps earlier entries. All exceptions are caught and printed, so logging never
			// throws to the caller.
			File dir = new File(Environment.getExternalStorageDirectory(), Global.path);
			dir.mkdirs();
			FileWriter writer = new FileWriter(new File(dir, fileName), true);
			writer.write(text + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
