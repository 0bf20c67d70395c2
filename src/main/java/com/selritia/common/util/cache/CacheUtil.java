/*
 * A static facade over three shared caches. The object queue and the byte memory cache are built
 * once in the static initializer. The disk cache is built on the first call that passes a Context.
 * objCacheSize is read only by that initializer, so changing it later has no effect. cacheDir and
 * cacheSize matter only until the disk cache first exists.
 */
package com.selritia.common.util.cache;

import android.content.Context;

public class CacheUtil {
	public static String cacheDir = "nenglongcache";
	public static int cacheSize = 10 * 1024 * 1024; // 10 MiB
	public static int objCacheSize = 25;

	public static MemoryCache memoryCache = null;
	public static DiskCache diskCache = null;
	public static QueueCache objCache = null;

	static {
		memoryCache = new MemoryCache();
		memoryCache.initCache();

		objCache = new QueueCache(objCacheSize);
	}

	public static void addObjToCache(String key, Object obj) {
		objCache.add(key, obj);
	}

	public static Object getObjFromCache(String key) {
		return objCache.get(key);
	}
	
	/**
	 * The cast is unchecked. A wrong T fails with ClassCastException where the caller uses the
	 * value.
	 */
	public static <T> T getFromCache(String key) {
		return objCache.getObject(key);
	}

	public static void addBufferToMemCache(String key, byte[] data) {
		memoryCache.addBufferToCache(key, data);
	}

	public static byte[] getBufferFromMemCache(String key) {
		return memoryCache.getBufferFromMemCache(key);
	}

	public static void clearMemoryCache() {
		memoryCache.clearCache();
	}

	public static DiskCache getDiskCache(Context context) {
		// The first call fixes the directory, the size and the context. Contexts passed in later
		// calls are ignored.
		if (diskCache == null)
			diskCache = new DiskCache(context, cacheDir, cacheSize);
		return diskCache;
	}

	public static void addBufferToDiskCache(Context context, String key,
			byte[] data) {
		getDiskCache(context).addBufferToCache(key, data);
	}

	public static byte[] getBufferFromDiskCache(Context context, String key) {
		return getDiskCache(context).getBufferFromDiskCache(key);
	}
}
