/*
 * Converts bytes to uppercase hexadecimal characters, two per byte, high nibble first.
 */
package com.selritia.oa_school.util.io;

public class HexDecoder {

	public int getCharCount(byte[] bytes, int index, int count) {
		// Counts only the bytes available from index, e.g. 10 bytes, index 8 and count 5 give 2
		// bytes and 4 chars.
		int byteCount = bytes.length - index;
		byteCount = Math.min(byteCount, count);
		return (2 * byteCount);
	}

	public static char GetChar(byte ch) {
		char num;
		if (ch <= 9)
			num = (char) ('0' + ch);
		else
			num = (char) ('A' + (ch - 10));

		return num;
	}

	public int getChars(byte[] bytes, int byteIndex, int byteCount,
			char[] chars, int charIndex) {
		int charCount = getCharCount(bytes, byteIndex, byteCount);

		for (int i = byteIndex; i < byteCount; i++) {
			byte mask = (byte) 0xf;
			// The mask undoes sign extension: byte 0xF0 is -16, shifts to -1, and masks to 15,
			// giving 'F'.
			byte b1 = (byte) ((bytes[i] >> 4) & mask);
			byte b2 = (byte) (bytes[i] & mask);
			chars[charIndex] = GetChar(b1);
			chars[charIndex + 1] = GetChar(b2);
			charIndex += 2;

		}

		return charCount;
	}

	public char[] getChars(byte[] bytes) {
		int charCount = getCharCount(bytes, 0, bytes.length);
		char[] chars = new char[charCount];
		getChars(bytes, 0, bytes.length, chars, 0);
		return chars;
	}

}
