/*
 * Reads little-endian values from a byte array in sequence through TypeUtils; calls must follow
 * the order in which the fields were written, as by StreamWriter. A read past the end leaves the
 * missing bytes zero, so a readInt at the end yields 0.
 */
package com.selritia.oa_school.util.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class StreamReader {

	ByteArrayInputStream inputStream;

	public StreamReader(byte[] buff) {

		inputStream = new ByteArrayInputStream(buff);
	}

	public void skip(int skip) {
		inputStream.skip(skip);
	}

	public int readInt() {

		byte[] buff = new byte[4];
		inputStream.read(buff, 0, 4);
		return TypeUtils.byte2int(buff);

	}

	public long readLong() {

		byte[] buff = new byte[8];
		inputStream.read(buff, 0, 8);

		return TypeUtils.byte2long(buff);

	}

	public boolean readBoolean() {

		byte[] buff = new byte[1];
		inputStream.read(buff, 0, 1);

		return TypeUtils.byte2Boolean(buff[0]);

	}

	public String readString() {

		byte[] buff = new byte[4];
		inputStream.read(buff, 0, 4);
		// Strings and byte blocks carry a 4-byte length prefix, which is bounded before
		// allocation.
		int length = boundedLength(TypeUtils.byte2int(buff));
		buff = new byte[length];
		inputStream.read(buff, 0, length);
		return TypeUtils.byte2String(buff);

	}

	public byte[] readBytes(int count) {

		byte[] buff = new byte[count];
		inputStream.read(buff, 0, count);
		return buff;

	}

	public byte[] readBytes() {

		int count = boundedLength(this.readInt());
		byte[] buff = new byte[count];
		inputStream.read(buff, 0, count);
		return buff;

	}

	private int boundedLength(int length) {
		// A negative length becomes 0 and a larger one is capped at the bytes left, e.g. a prefix
		// of 100 with 6 bytes left reads 6.
		if (length < 0) {
			return 0;
		}
		return Math.min(length, inputStream.available());
	}

	public double readDouble() {

		double d;
		try {
			byte[] buff = new byte[8];
			inputStream.read(buff, 0, 8);
			byte[] buff2 = new byte[8];

			// Reversing the bytes lets DataInputStream, which reads big-endian, decode a
			// little-endian double.
			for (int i = 0; i < buff.length; i++) {
				buff2[7 - i] = buff[i];
			}

			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(buff2));
			d = dataInputStream.readDouble();
			return d;
		} catch (Exception e) {

			d = 0;
		}
		return d;

	}

}
