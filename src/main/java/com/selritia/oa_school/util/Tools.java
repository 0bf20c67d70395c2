/*
 * Static helpers for reformatting date strings, stamping the current local time and converting dip
 * to pixels.
 */
package com.selritia.oa_school.util;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与尺寸换算
 */
public class Tools {
	/** 把 fromFormat 格式的日期改写成 toFormat 格式，无法解析时原样返回 */
	public static String formatDate(String date, String fromFormat, String toFormat) {
		try {
			// Fresh formatters per call mean no SimpleDateFormat instance is shared between
			// threads.
			return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	public static String getLocalDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Uses the system display density and adds 0.5 so the cast rounds: 9 dip at density 1.5 gives
	 * 13.5 + 0.5, so 14.
	 */
	public static int dip2px(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
