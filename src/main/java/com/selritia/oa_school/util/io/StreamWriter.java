/*
 * Builds an in-memory little-endian byte buffer whose layout StreamReader reads back: ints and
 * longs as raw bytes from TypeUtils, booleans as one byte, strings and byte blocks as a 4-byte
 * length followed by the data. Write failures are logged and swallowed, so the buffer simply lacks
 * that field; toByteArray returns the result.
 */
package com.selritia.oa_school.util.io;

import android.os.Build;
import android.util.Log;

import com.selritia.oa_school.config.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StreamWriter {
	ByteArrayOutputStream outputStream;
	ByteArrayInputStream inputStream;

	public StreamWriter() {
		outputStream = new ByteArrayOutputStream();
	}

	public void write(byte b) {
		outputStream.write(b);
	}

	public void write(byte[] buffer) {

		try {
			outputStream.write(buffer);
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}

	}

	public void writeInt(int value) {
		try {
			outputStream.write(TypeUtils.int2byte(value));
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	public void writeBoolean(boolean value) {
		try {

			outputStream.write(TypeUtils.boolean2Byte(value));
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);

		}
	}

	public void writeLong(long value) {
		try {

			outputStream.write(TypeUtils.long2byte(value));
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);

		}
	}

	public void writeString(String value) {
		try {
			// Null and empty strings both write only a length of 0.
			if (value != null && !value.equals("")) {
				// Above API 26 the string is encoded as UnicodeLittleUnmarked, UTF-16
				// little-endian with no byte order mark, e.g. "ab" gives 4 bytes and a prefix of
				// 4; otherwise Global.encoding is used and its first two bytes are dropped from
				// both the data and the length.
				if (Build.VERSION.SDK_INT > 26) {
					byte[] buffer = value.getBytes("UnicodeLittleUnmarked");
					outputStream.write(TypeUtils.int2byte(buffer.length));
					outputStream.write(buffer, 0, buffer.length);

				} else {
					byte[] encodeByte = value.getBytes(Global.encoding);
					outputStream.write(TypeUtils
							.int2byte(encodeByte.length - 2));
					outputStream.write(encodeByte, 2, encodeByte.length - 2);
				}
			} else {
				writeInt(0);
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);
		}
	}

	/**
	 * 写入double（空实现，不写任何数据）
	 * 
	 * @param value
	 */
	public void writeDouble(double value) {

	}

	public void writeBytes(byte[] buffer) {
		try {
			// A null buffer fails here, before the length is written, so nothing is added.
			int length = buffer.length;
			writeInt(length);
			outputStream.write(buffer);
		} catch (Exception e) {
			Log.e("error", e.getMessage(), e);

		}
	}

	public byte[] toByteArray() {
		return outputStream.toByteArray();
	}

	/**
	 * @return 写字流长度
	 */
	public int length() {
		return outputStream.size();
	}

	/**
	 * @param path
	 * @return 写附件文件
	 */
	public Boolean writeFile(String path) {
		File file = new File(path);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if (file.exists()) {

			try {
				byte[] buffer = new byte[4096];
				int len = -1;
				// The whole file is loaded into memory in 4 KB chunks and appended as one
				// length-prefixed block; a missing file or a read error returns false and writes
				// nothing.
				FileInputStream fileStream = new FileInputStream(path);

				try {
					while ((len = fileStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
				} finally {
					fileStream.close();
				}

				byte[] fileBuff = outputStream.toByteArray();

				this.writeBytes(fileBuff);
				return true;

			} catch (IOException e) {

				e.printStackTrace();
				return false;
			}

		}
		return false;
	}

}
