/*
 * Extends the fastjson JSONObject so that each subclass fills in its own entries in initData,
 * which the capacity-based constructors call once the map exists; getDefaultJSONObjectEx builds a
 * fresh anonymous instance that adds nothing.
 */
package com.selritia.common.json;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 扩展JSONObjec初始化方法
 */
public abstract class JSONObjectEx extends JSONObject {
	public static JSONObjectEx getDefaultJSONObjectEx() {
		JSONObjectEx defaultObj = new JSONObjectEx() {

			@Override
			public void initData() {
			}
		};
		return defaultObj;
	}

	public JSONObjectEx() {
		this(16, false);
	}

	/**
	 * Only this constructor skips initData, so the copied map entries are the whole content.
	 */
	public JSONObjectEx(Map<String, Object> map) {
		super(map);
	}

	public JSONObjectEx(boolean ordered) {
		this(16, ordered);
	}

	public JSONObjectEx(int initialCapacity) {
		this(initialCapacity, false);
	}

	/**
	 * The other no-map constructors all end here; when ordered is true, fastjson keeps keys in
	 * insertion order.
	 */
	public JSONObjectEx(int initialCapacity, boolean ordered) {
		super(initialCapacity, ordered);
		// initData runs while the superclass constructor is still on the stack, so field
		// initializers in a subclass have not run yet and their fields still hold default values.
		initData();
	}

	public void putJSONObjectEx(String key, JSONObjectEx val) {
		this.put(key, val);
	}

	/**
	 * 初始化在构造函数中初始化数据
	 */
	public abstract void initData();
}
