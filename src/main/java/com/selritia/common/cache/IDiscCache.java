/*
 * Declares a disc cache keyed by string names: values are stored from streams, strings or byte
 * arrays and read back as a file, bytes or string.
 */
package com.selritia.common.cache;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;

public interface IDiscCache {

	File getFile(String fname);

	byte[] getBytes(String fname);

	String get(String fname);

	long getCacheSize();

	void put(String key, InputStream in);

	void put(String key, String value);

	void put(String key, byte[] value);

	boolean remove(String key);

	int delete(FileFilter fileFilter);

	void clear();

	File getCacheDir();

}
