/*
 * Hands a local file to any installed app that can view it, taking the MIME type from the file's
 * extension. A toast is shown when no app accepts the intent.
 */
package com.selritia.oa_school.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用其他应用打开下载的文件，类型由扩展名决定
 */
public class CallOtherOpeanFile {

	public void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Utils.showToast(context, "没有可以打开该文件的应用");
		}
	}

	public void openFile_new(Context context, File file) {
		openFile(context, file);
	}

	private static String getMimeType(String name) {
		int dot = name.lastIndexOf('.');
		String type = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}
}
