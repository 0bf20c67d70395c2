/*
 * Converts between primitives and bytes for the stream reader and writer. Ints and longs are
 * little-endian, lowest byte at index 0, while the short methods are big-endian. Booleans map to 1
 * and 0, with any nonzero byte read as true. String helpers decode and encode with Global.encoding
 * and return null on failure after printing the error.
 */
package com.selritia.oa_school.util.io;

import android.util.Log;

import com.selritia.oa_school.config.Global;

public class TypeUtils {
	// 解码
	public static String byte2String(byte[] b, int offset, int count) {
		try {
			return new String(b, offset, count, Global.encoding);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public static String byte2String(byte[] b, int offset, int count,
			String encoding) {
		try {
			return new String(b, offset, count, encoding);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public static String byte2String(byte[] b) {
		try {
			// Two fixed bytes are put in front before decoding; string2byte removes the first two
			// encoded bytes, so the pair round-trips when the encoding emits exactly those two
			// leading bytes.
			byte[] buff = new byte[b.length + 2];
			buff[0] = -1;
			buff[1] = -2;
			for (int i = 0; i < b.length; i++) {
				buff[i + 2] = b[i];
			}

			return new String(buff, Global.encoding);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public static Boolean byte2Boolean(byte b) {

		if (b == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static byte boolean2Byte(Boolean value) {
		// The Boolean is unboxed, so null throws NullPointerException.
		if (value) {
			return 1;
		} else {
			return 0;
		}
	}

	public static int byte2int(byte[] b, int offset) {
		// Each byte is masked with 0xFF to stop sign extension, e.g. {1, 2, 0, 0} gives 1 + 2*256
		// = 513, and a byte of -1 contributes 255.
		return (b[offset + 0] & 0xFF) | (b[offset + 1] & 0xFF) << 8
				| (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
	}

	public static int byte2int(byte[] b) {
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16
				| (b[3] & 0xFF) << 24;
	}

	public static long byte2long(byte[] b) {
		// The top byte needs no mask: its sign-extended upper bits are shifted out past bit 63.
		return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16
				| (b[3] & 0xFFL) << 24 | (b[4] & 0xFFL) << 32
				| (b[5] & 0xFFL) << 40 | (b[6] & 0xFFL) << 48
				| ((long) b[7]) << 56;
	}

	public static long byte2long(byte[] b, int offset) {
		return (b[offset + 0] & 0xFFL) | (b[offset + 1] & 0xFFL) << 8
				| (b[offset + 2] & 0xFFL) << 16 | (b[offset + 3] & 0xFFL) << 24
				| (b[offset + 4] & 0xFFL) << 32
				| (b[offset + 5] & 0xFFL) << 40
				| (b[offset + 6] & 0xFFL) << 48
				| ((long) b[offset + 7]) << 56;
	}

	// Integer
	public static byte[] int2byte(int n) {
		byte[] b = new byte[4];
		// Inverse of byte2int: 513 becomes {1, 2, 0, 0}.
		b[3] = (byte) ((n >> 24) & 0xFF);
		b[2] = (byte) ((n >> 16) & 0xFF);
		b[1] = (byte) ((n >> 8) & 0xFF);
		b[0] = (byte) (n & 0xFF);

		return b;
	}

	public static void int2byte(int n, byte[] buf, int offset) {
		// Writes four bytes in place, so buf needs room up to offset + 3.
		buf[offset + 3] = (byte) (n >> 24);
		buf[offset + 2] = (byte) (n >> 16);
		buf[offset + 1] = (byte) (n >> 8);
		buf[offset + 0] = (byte) n;
	}

	// Short
	public static byte[] short2byte(int n) {
		byte[] b = new byte[2];
		// Big-endian, unlike the int and long methods: 0x0102 gives {1, 2}, and bits above 16 are
		// dropped.
		b[0] = (byte) (n >> 8);
		b[1] = (byte) n;

		return b;
	}

	public static void short2byte(int n, byte[] buf, int offset) {
		buf[offset] = (byte) (n >> 8);
		buf[offset + 1] = (byte) n;
	}

	// Long
	public static byte[] long2byte(long n) {
		byte[] b = new byte[8];
		b[7] = (byte) (n >> 56);
		b[6] = (byte) (n >> 48);
		b[5] = (byte) (n >> 40);
		b[4] = (byte) (n >> 32);
		b[3] = (byte) (n >> 24);
		b[2] = (byte) (n >> 16);
		b[1] = (byte) (n >> 8);
		b[0] = (byte) n;

		return b;
	}

	public static void long2byte(long n, byte[] buf, int offset) {
		buf[offset + 7] = (byte) (n >> 56);
		buf[offset + 6] = (byte) (n >> 48);
		buf[offset + 5] = (byte) (n >> 40);
		buf[offset + 4] = (byte) (n >> 32);
		buf[offset + 3] = (byte) (n >> 24);
		buf[offset + 2] = (byte) (n >> 16);
		buf[offset + 1] = (byte) (n >> 8);
		buf[offset + 0] = (byte) n;
	}

	public static byte[] string2byte(String data) {
		try {
			byte[] tmpBuff = data.getBytes(Global.encoding);
			byte[] bs = new byte[tmpBuff.length - 2];

			for (int i = 0; i < bs.length; i++) {
				bs[i] = tmpBuff[i + 2];
			}

			return bs;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;

	}

	public static byte[] string2byte2(String data) {
		try {
			// Same UTF-16 little-endian encoding as StreamWriter.writeString above API 26, with no
			// bytes removed.
			byte[] tmpBuff = data.getBytes("UnicodeLittleUnmarked");

			Log.d("string2byte2", "tmpBuff:" + tmpBuff.length);

			byte[] bs = new byte[tmpBuff.length];

			for (int i = 0; i < bs.length; i++) {
				bs[i] = tmpBuff[i];
			}

			return bs;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;

	}
}
