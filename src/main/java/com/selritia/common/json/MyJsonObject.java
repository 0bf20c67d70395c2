/*
 * Wraps a fastjson JSONObject so that reads never surface parse errors: each getter catches
 * exceptions, passes them to LogUtil.handleException, and returns a fallback instead. Nested
 * lookups through asO and asL return the shared empty defaults when a key is missing, so chains
 * such as asO("a").asL("b").asO(0) can be written without null checks. The scalar getters map a
 * missing key to zero, false, an empty string or array, or the current date. Because of this, a
 * missing value cannot be told apart from a real zero or empty value.
 */
package com.selritia.common.json;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selritia.common.http.JsonUtil;
import com.selritia.common.utils.LogUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;

/**
 * JSONObject接口封装类
 */
public class MyJsonObject implements Serializable {
	private static final String TAG = "MyJsonObject";
	/**
	 * Created lazily on first request and then returned to every caller, so all missing-object
	 * lookups share this one wrapper.
	 */
	private static MyJsonObject defaultInstance;

	public static MyJsonObject getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new MyJsonObject(new JSONObject());
		}
		return defaultInstance;
	}

	/**
	 * Null when the String constructor's parse yields null; getInnerObj then swaps in an empty
	 * object on first use.
	 */
	private JSONObject innerObj;

	public MyJsonObject(JSONObject jsonObj) {
		innerObj = jsonObj;
	}

	public MyJsonObject(String jsonStr) {
		innerObj = JsonUtil.parseObject(jsonStr);
	}

	private JSONObject getInnerObj() {
		if (innerObj == null) {
			innerObj = new JSONObject();
		}
		return innerObj;
	}

	/**
	 * 获取MyJSONObject
	 * @param key
	 * @return MyJSONObject
	 */
	public MyJsonObject asO(String key) {
		// For {"a":{}}, asO("a") wraps that inner object, while asO("x") finds no entry and
		// returns the shared default; every path returns a non-null wrapper.
		try {
			JSONObject p_jsonObj = innerObj.getJSONObject(key);
			if (p_jsonObj != null) {
				return new MyJsonObject(p_jsonObj);
			} else {
				return MyJsonObject.getDefaultInstance();
			}
		} catch (Exception e) {
			LogUtil.handleException(TAG, e);
		}
		return MyJsonObject.getDefaultInstance();
	}

	/**
	 * 获取MyJsonObjectArray
	 * @param key
	 * @return MyJsonObjectArray
	 */
	public MyJsonObjectArray asL(String key) {
		try {
			// The same pattern as asO: a missing key, a null value or any conversion exception
			// ends in the shared empty array rather than null.
			JSONArray p_jsonObjArray = getInnerObj().getJSONArray(key);
			if (p_jsonObjArray != null) {
				return new MyJsonObjectArray(p_jsonObjArray);
			} else {
				return MyJsonObjectArray.getDefaultArray();
			}
		} catch (Exception e) {
			LogUtil.handleException(TAG, e);
		}
		return MyJsonObjectArray.getDefaultArray();
	}

	/**
	 * @Title: toObject 
	 * @Description:object 转成对应类的对象
	 * @param @param clazz
	 * @param @return 设定文件 
	 * @return T 返回类型 
	 */
	public <T> T toObject(Class<T> clazz) {
		// Converts the whole wrapped object, rather than one key, into an instance of clazz.
		return JsonUtil.parseObject(getInnerObj(), clazz);
	}
    
	/**
	 * @Title: toList 
	 * @Description:把object对应的key转成list<T>
	 * @param @param key
	 * @param @param classT
	 * @param @return 设定文件 
	 * @return List<T> 返回类型 
	 */
	public <T> List<T> toList(String key, Class<T> classT){
		// The key is first read as a string through toString, so a missing key hands "" to
		// parseArray instead of null.
		return JsonUtil.parseArray(toString(key), classT);
	}
	
	/**
	 * @Title: toObject 
	 * @Description: object 中以key对应的值转成对应的类的对象
	 * @param @param key
	 * @param @param clazz
	 * @param @return 设定文件 
	 * @return T 返回类型 
	 */
	public <T> T toObject(String key, Class<T> clazz) {
		try {
			// Unlike the other getters, a failure here returns null, so callers must check for
			// null.
			return getInnerObj().getObject(key, clazz);
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return null;
	}

	/**
	 * 获取Object值
	 * @param key
	 * @return Object
	 */
	public Object toObject(String key) {
		try {
			// A missing key yields a fresh Object, which is non-null but a new instance on every
			// call.
			Object obj = getInnerObj().get(key);
			if (obj == null) {
				obj = new Object();
			}
			return obj;
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return null;
	}

	/**
	 * 获取Boolean值
	 * @param key
	 * @return boolean
	 */
	public Boolean toBoolean(String key) {
		try {
			// A missing key or null gives false; for {"f":true}, toBoolean("f") returns true.
			Boolean booleanValue = getInnerObj().getBoolean(key);
			if(booleanValue != null){
				return booleanValue.booleanValue();
			}else{
				return false;
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return false;
	}

	/**
	 * 获取Byte值
	 * @param key
	 * @return Byte
	 */
	public Byte toByte(String key) {
		try {
			// Missing or null gives 0; a value that cannot become a byte throws, is logged, and
			// also gives 0.
			Byte byteValue = getInnerObj().getByte(key);
			if(byteValue != null){
				return byteValue.byteValue();
			}else{
				return 0;
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return 0;
	}

	/**
	 * 获取byte[]值
	 * @param key
	 * @return byte[]
	 */
	public byte[] toBytes(String key) {
		try {
			// A missing key returns a new empty array, never null.
			byte[] newBytes = getInnerObj().getBytes(key);
			if (newBytes == null) {
				newBytes = new byte[0];
			}
			return newBytes;
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return new byte[] {};
	}

	/**
	 * 获取Short值
	 * @param key
	 * @return Short
	 */
	public Short toShort(String key) {
		try {
			// Same fallback rule as toByte: absent, null or failed values all become 0.
			Short shortValue = getInnerObj().getShort(key);
			if(shortValue != null){
				return shortValue.shortValue();
			}else{
				return 0;
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return 0;
	}

	/**
	 * 获取Int值
	 * @param key
	 * @return int
	 */
	public Integer toInteger(String key) {
		try {
			// For {"n":5}, toInteger("n") is 5, while toInteger("m") is 0, the same result a
			// stored 0 would give.
			Integer integerValue = getInnerObj().getInteger(key);
			if(integerValue != null){
				return integerValue.intValue();
			}else{
				return 0;
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return 0;
	}

	/**
	 * 获取Long值
	 * @param key
	 * @return Long
	 */
	public Long toLong(String key) {
		try {
			// Missing, null or failed values give 0L.
			Long longValue =  getInnerObj().getLong(key);
			if(longValue != null){
				return longValue.longValue();
			}else{
				return 0l;
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return 0l;
	}

	/**
	 * 获取Float值
	 * @param key
	 * @return Float
	 */
	public Float toFloat(String key) {
		try {
			// Missing, null or failed values give 0F.
			Float floatValue =  getInnerObj().getFloat(key);
			if(floatValue != null){
				return floatValue.floatValue();
			}else{
				return 0F;
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return 0F;
	}

	/**
	 * 获取Double值
	 * @param key
	 * @return Double
	 */
	public Double toDouble(String key) {
		try {
			// Missing, null or failed values give 0D.
			Double doubleValue = getInnerObj().getDouble(key);
			if(doubleValue != null){
				return doubleValue.doubleValue();
			}else{
				return 0D;
			}
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return 0D;
	}

	/**
	 * 获取BigDecimal值
	 * @param key
	 * @return BigDecimal
	 */
	public BigDecimal toBigDecimal(String key) {
		try {
			// Missing or null returns the shared BigDecimal.ZERO constant.
			BigDecimal bd = getInnerObj().getBigDecimal(key);
			if (bd == null) {
				bd = BigDecimal.ZERO;
			}
			return bd;
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return BigDecimal.ZERO;
	}

	/**
	 * 获取BigInteger值
	 * @param key
	 * @return BigInteger
	 */
	public BigInteger toBigInteger(String key) {
		try {
			// Missing or null returns BigInteger.ZERO.
			BigInteger bint = getInnerObj().getBigInteger(key);
			if (bint == null) {
				bint = BigInteger.ZERO;
			}
			return bint;
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return BigInteger.ZERO;
	}

	/**
	 * 获取String值
	 * @param key
	 * @return String
	 */
	public String toString(String key) {
		try {
			// Missing or null gives "", which is also what toList relies on.
			String strValue = getInnerObj().getString(key);
			if (strValue == null) {
				strValue = "";
			}
			return strValue;
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return "";
	}

	/**
	 * 获取date值
	 * @param key
	 * @return date
	 */
	public Date toDate(String key) {
		try {

			// Missing or null gives the current time at the moment of the call, so two calls can
			// return different dates.
			Date date = getInnerObj().getDate(key);
			if (date == null) {
				date = new Date();
			}
			return date;
		} catch (Exception err) {
			LogUtil.handleException(TAG, err);
		}
		return new Date();
	}
}
