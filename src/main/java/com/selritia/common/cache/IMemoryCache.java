package com.selritia.common.cache;

import java.util.Map;

/**
 * Contract for an in-memory key-value cache bounded by maxSize; put with expiresInMills gives an
 * entry its own lifetime.
 */
public interface IMemoryCache<K, V> {

	/**
	 * 根据key获取value
	 * 
	 * @param key Key
	 * @return Value
	 */
	V get(K key);

	/**
	 * 设置key-value
	 * 
	 * @param key Key
	 * @param value Value
	 * @return 之前的Value
	 */
	V put(K key, V value);

	/**
	 * 设置key-value
	 * 
	 * @param key Key
	 * @param value Value
	 * @param expiresInMills 生命周期
	 * @return 之前的Value
	 */
	V put(K key, V value, long expiresInMills);

	/**
	 * 删除key-value
	 * 
	 * @param key Key
	 * @return 之前的Value
	 */
	V remove(K key);

	/**
	 * 当前cache的大小
	 * 
	 * @return
	 */
	int size();

	/**
	 * cache最大size
	 * 
	 * @return
	 */
	int maxSize();

	/**
	 * 清空内容
	 */
	void clear();

	/**
	 * Returns a copy of the current contents of the cache.
	 */
	Map<K, V> snapshot();

}
