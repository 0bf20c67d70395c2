/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters. Each byte
 * is padded to two digits, so 0x0a becomes 0a. Any failure, including a null input, returns null.
 */
package com.selritia.oa_school.util;

import java.security.MessageDigest;

/**
 * 密码摘要：MD5 的小写十六进制串
 */
public class NewMD5 {
	public static String MD5Encode(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
