/*
 * A bounded object cache that evicts in insertion order. The keys list records the order in which
 * keys were first added. When the count passes the limit, the oldest key is polled and removed
 * from the map. Reads do not change the eviction order. Putting to a key that already exists
 * replaces its value but keeps its place in the list.
 */
package com.selritia.common.util.cache;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 
 * 通用对象缓存.
 * 
 * 特点：添加快，取得快.
 *
 */
public class QueueCache {

	private int maxSize;
	
	private LinkedHashMap<String, Object> map;
	
	private LinkedList<String> keys;

	private int currentNum = 0;

	public QueueCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		this.keys = new LinkedList<String>();
		this.map = new LinkedHashMap<String, Object>(0, 0.75f, true);
	}
	
	/**
	 * 添加元素
	 * 
	 * @param key
	 * @param obj
	 */
	public void add(String key, Object obj) {
		if (map.containsKey(key)) {
			map.put(key, obj);
			return;
		}
		keys.add(key);
		map.put(key, obj);
		
		// With maxSize 2, adding a, b and c raises currentNum to 3. Adding d then evicts a, so the
		// map holds up to maxSize + 1 entries.
		if (currentNum >= maxSize + 1) {
			String keyDelete = keys.poll();
			map.remove(keyDelete);
		} else {
			synchronized (this) {
				currentNum++;
			}
		}
	}
	
	/**
	 * 获取元素
	 * 
	 * @param key
	 * @return
	 */
	public Object get(String key) {
		 return map.get(key);
	}

	@SuppressWarnings("unchecked")
	/**
	 * 获取元素
	 * 
	 * @param key
	 * @return
	 */
	public <T> T getObject(String key) {
		 return (T)map.get(key);
	}
}
