/*
 * Wraps a fastjson JSONArray with index-based access that, like MyJsonObject, returns shared empty
 * defaults instead of null or exceptions on reads. The mutators pass straight through, so errors
 * from them reach the caller.
 */
package com.selritia.common.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selritia.common.http.JsonUtil;
import com.selritia.common.utils.LogUtil;

import java.io.Serializable;

/**
 * MyJSONObject列表
 */
public class MyJsonObjectArray implements Serializable {
	private static final String TAG = "MyJsonObjectArray";
	/**
	 * Lazily created once and handed to every caller that gets no real array.
	 */
	private static MyJsonObjectArray defaultArray;

	public static MyJsonObjectArray getDefaultArray() {
		if (defaultArray == null) {
			defaultArray = new MyJsonObjectArray(new JSONArray());
		}
		return defaultArray;
	}

	/**
	 * Null when the String constructor's parse yields null; getInnerArray replaces it with an
	 * empty array on first use.
	 */
	private JSONArray innerArray;

	public MyJsonObjectArray(JSONArray jsonArray) {
		innerArray = jsonArray;
	}

	public MyJsonObjectArray(String jsonArrayStr) {
		innerArray = JsonUtil.parseArray(jsonArrayStr);
	}

	private JSONArray getInnerArray() {
		if (innerArray == null) {
			innerArray = new JSONArray();
		}
		return innerArray;
	}

	public int size() {
		return getInnerArray().size();
	}

	public boolean isEmpty() {
		return getInnerArray().isEmpty();
	}

	public MyJsonObject asO(int index) {
		try {
			// An index past the end makes the list lookup throw; the exception is logged and the
			// shared empty object is returned, so asO(5) on a two-item array still returns a
			// usable wrapper.
			JSONObject jsonObj = getInnerArray().getJSONObject(index);
			if (jsonObj != null) {
				return new MyJsonObject(jsonObj);
			} else {
				return MyJsonObject.getDefaultInstance();
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return MyJsonObject.getDefaultInstance();
	}

	public MyJsonObjectArray asL(int index) {
		try {
			// An element that is missing, null or not convertible leads to the shared empty array.
			JSONArray jsonArray = getInnerArray().getJSONArray(index);
			if (jsonArray != null) {
				return new MyJsonObjectArray(jsonArray);
			} else {
				return MyJsonObjectArray.getDefaultArray();
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return MyJsonObjectArray.getDefaultArray();
	}

	/**
	 * 添加jsonobject
	 * 
	 * @param element
	 */
	public void add(MyJsonObject element) {
		// The MyJsonObject wrapper itself becomes the element, not its inner JSONObject.
		getInnerArray().add(element);
	}

	/**
	 * 在指定位置添加jsonobject
	 * 
	 * @param index
	 *            位置
	 * @param element
	 */
	public void add(int index, MyJsonObject element) {
		// There is no try block here, so an out-of-range index throws to the caller.
		getInnerArray().add(index, element);
	}

	/**
	 * 删除指定位置项
	 * 
	 * @param index
	 */
	public void remove(int index) {
		// As with add(index, element), an out-of-range index is not caught.
		getInnerArray().remove(index);
	}

	/**
	 * 清空列表
	 */
	public void clear() {
		getInnerArray().clear();
	}
}
