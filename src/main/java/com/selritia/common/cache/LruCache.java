/*
 * Builds a memory cache by giving MemoryCacheImpl an LruCacheImpl bounded by maxSize.
 */
package com.selritia.common.cache;

class LruCache<K, V> extends MemoryCacheImpl<K, V> {

	private IMemoryCache<K, Entry<V>> cache;

	/**
	 * 新建队列
	 * 
	 * @param maxSize
	 */
	public LruCache(int maxSize) {
		super(new LruCacheImpl<>(maxSize));
	}

}
