/*
 * Converts line endings between server text (CRLF) and app text (LF), strips paragraph tags in
 * fromServer2, and turns newlines into HTML breaks; every method returns an empty string for null
 * input.
 */
package com.selritia.oa_school.util.ui;

public class Line {
	public static String toServer(String string) {
		return string == null ? "" : string.replace("\n", "\r\n");
	}
	
	public static String fromServer(String string) {
		return string == null ? "" : string.replace("\r\n", "\n");
	}
	
	public static String fromServer2(String string) {
		return string == null ? "" : string.replace("<p>", "").replace("</p>", "").replace("\r\n", "\n");
	}
	
	public static String toHtml(String string) {
		return string == null ? "" : string.replace("\n", "<br />");
	}
}
