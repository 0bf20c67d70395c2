/*
 * Caches byte arrays under string keys in an LruCache whose capacity is counted in bytes.
 * initCache must run before use. Until then, adds are dropped and lookups return null.
 */
package com.selritia.common.util.cache;

import com.selritia.common.util.Logger;

public class MemoryCache {
	public  int memCacheSize = 5 * 1024 * 1024;// 5M
	private static final int DEFAULT_MEM_CACHE_SIZE = 5 * 1024 * 1024;// 5M

	private LruCache<String, byte[]> mMemoryCache;

	public MemoryCache() {
		super();
		memCacheSize=DEFAULT_MEM_CACHE_SIZE;
	}

	public MemoryCache(int cacheSize) {
		super();
		this.memCacheSize = cacheSize;
	}

	public void initCache() {

		mMemoryCache = new LruCache<String, byte[]>(memCacheSize) {
			// Each entry counts as its array length, so the 5 MiB default holds arrays totalling
			// 5,242,880 bytes.
			@Override
			protected int sizeOf(String key, byte[] value) {
				return value.length;
			}
		};
	}

	public void addBufferToCache(String data, byte[] value) {
		// A null key or value is ignored. A key that already holds data keeps its first value, so
		// replacing it needs clearCache first.
		if (data != null && value != null && mMemoryCache != null
				&& mMemoryCache.get(data) == null) {
			mMemoryCache.put(data, value);
		}
	}

	public byte[] getBufferFromMemCache(String data) {
		byte[] memValue = null;
		// Any exception from the lookup is logged, and the method returns null.
		try {
			if (mMemoryCache != null) {
				memValue = mMemoryCache.get(data);
			}
		} catch (Exception e) {
			Logger.getLogger().error(e);
		}
		return memValue;
	}

	public void clearCache() {
		if (mMemoryCache != null)
			mMemoryCache.evictAll();
	}

}
