/*
 * Static format checks for form input. Each one is a whole-string regex match and returns false
 * for null.
 */
package com.selritia.oa_school.util.workflow;

/**
 * 表单内容校验
 */
public class ContentVerificationUtil {
	/** 字母数字下划线，字母开头 */
	public static boolean isCharLine(String value) {
		return matches(value, "[A-Za-z]\\w*");
	}

	public static boolean isInterger(String value) {
		// An optional sign and one or more digits; there is no range limit.
		return matches(value, "[-+]?\\d+");
	}

	/** 数字（可带小数） */
	public static boolean isDigital(String value) {
		// Unlike isFloatingpoint, a plain integer passes, but any decimal point needs digits on
		// both sides.
		return matches(value, "[-+]?\\d+(\\.\\d+)?");
	}

	public static boolean isFloatingpoint(String value) {
		// A decimal point is required, with digits on at least one side, so .5 and 5. pass but 5
		// does not.
		return matches(value, "[-+]?\\d*\\.\\d+|[-+]?\\d+\\.\\d*");
	}

	public static boolean isURL(String value) {
		// Case-insensitive scheme of http, https or ftp, then hosts made of word characters or
		// hyphens, an optional port and an optional path without spaces.
		return matches(value, "(?i)(https?|ftp)://[\\w-]+(\\.[\\w-]+)*(:\\d+)?(/\\S*)?");
	}

	public static boolean isDomainName(String value) {
		return matches(value, "(?i)([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,}");
	}

	public static boolean isEmail(String value) {
		// Needs at least one dot after the @ and a final part of two or more letters.
		return matches(value, "[\\w.+-]+@([\\w-]+\\.)+[A-Za-z]{2,}");
	}

	private static boolean matches(String value, String regex) {
		return value != null && value.matches(regex);
	}
}
