package com.selritia.common.util.http;

import com.alibaba.fastjson.JSON;
import com.selritia.common.model.ModelBase;
import com.selritia.common.util.http.request.RequestData;
import com.selritia.common.util.http.response.ResponseCustomData;
import com.selritia.common.util.http.response.ResponseDataBase;

/**
 * Only JSON_ENGINE_FASTJSON does any work; any other engine value falls to the default branch.
 */
public class JsonUtil {
	/**
	 * Listed as an engine type, but no method here handles it, so passing it yields "" or null.
	 */
	public static final int JSON_ENGINE_DEFAULT = 0; // 默认引擎，公用解析引擎，如系统json
	public static final int JSON_ENGINE_FASTJSON = 1; // fastjson引擎

	/**
	 * 使用指定引擎实现将 model 转换成 string
	 * @param model ModelBase
	 * @param jsonEngineType 解析引擎类型
	 */
	public static <T extends ModelBase> String modelToString(T model, int jsonEngineType) {
		// Stays "" for any engine other than fastjson, so callers cannot tell an unsupported
		// engine from an empty model.
		String modelString = "";
		switch (jsonEngineType) {
		case JSON_ENGINE_FASTJSON:
			modelString = FastJsonUtil.toJSONString(model);
			break;

		default:
			break;
		}

		return modelString;
	}
	
	/**
	 * Calls fastjson's JSON directly instead of going through FastJsonUtil as the two-argument
	 * overload does.
	 */
	public static <T extends ModelBase> String modelToString(T model) {
		return JSON.toJSONString(model);
	}
	
	/**
	 * 使用指定解析引擎类型，实现将 RequestData 对象转换成字符串
	 * @param requestData RequestData
	 * @param jsonEngineType 解析引擎类型
	 * @return
	 */
	public static String getRequestDataString(RequestData requestData, int jsonEngineType) {
		// Stays "" unless the fastjson engine is chosen.
		String requestDataString = "";

		switch (jsonEngineType) {
		case JSON_ENGINE_FASTJSON:
			requestDataString = FastJsonUtil.toJSONString(requestData);
			break;

		default:
			break;
		}

		return requestDataString;
	}

	/**
	 * 默认使用fastjson实现将 RequestData 对象实现转换为 字符串
	 * @param requestData
	 * @return
	 */
	public static String getRequestDataString(RequestData requestData) {

		return getRequestDataString(requestData, JSON_ENGINE_FASTJSON);
	}

	/**
	 * 使用指定的解析引擎，将字符串转换成JavaBean
	 * @param response
	 * @param jsonEngineType
	 * @return
	 */
	public static Object getResponseObject(String response, int jsonEngineType) {
		// Stays null for unsupported engine types, so callers must check for null.
		Object obj = null;
		switch (jsonEngineType) {
		case JSON_ENGINE_FASTJSON:
			obj = FastJsonUtil.parse(response);
			break;

		default:
			break;
		}
		return obj;
	}

	/**
	 * 默认使用fastjson实现将字符串填充进 javabenn （Jsonobject）
	 * @param response
	 * @return
	 */
	public static Object getResponseObject(String response) {
		return getResponseObject(response, JSON_ENGINE_FASTJSON);
	}

	/**
	 * 使用指定引擎实现返回解析后的 ResponseDataBase
	 * @param response
	 * @param jsonEngineType
	 * @return
	 */
	public static ResponseDataBase getResponseDataBase(String response,
			int jsonEngineType) {
		// Null for any engine but fastjson; callers should check before calling isSuccess().
		ResponseDataBase responseData = null;
		switch (jsonEngineType) {
		case JSON_ENGINE_FASTJSON:
			responseData = FastJsonUtil.parseObject(response, ResponseDataBase.class);
			break;

		default:
			break;
		}
		return responseData;
	}

	/**
	 * 默认使用fastjson实现返回解析后的 ResponseDataBase
	 * @param response
	 * @return
	 */
	public static ResponseDataBase getResponseDataBase(String response) {

		return getResponseDataBase(response, JSON_ENGINE_FASTJSON);
	}
	
	/**
	 * 将服务器返回的Json格式字符串转换成ResponseCustomData对象
	 * @param response 服务器返回的Json字符串
	 * @param jsonEngineType 解析引擎的类型
	 * @return ResponseCustomData
	 */
	public static ResponseCustomData getResponseCustomData(String response,
			int jsonEngineType) {
		// Null for any engine but fastjson.
		ResponseCustomData responseData = null;
		switch (jsonEngineType) {
		case JSON_ENGINE_FASTJSON:
			responseData = FastJsonUtil.parseObject(response, ResponseCustomData.class);
			break;

		default:
			break;
		}
		return responseData;
	}
	
	/**
	 * 默认使用fastjson实现将服务器返回的Json格式字符串
	 * 转换成ResponseCustomData对象
	 * @param response 服务器返回的Json字符串
	 * @return ResponseCustomData
	 */
	public static ResponseCustomData getResponseCustomData(String response) {

		// The data list holds index/map items and is null if the JSON has no data field.
		return getResponseCustomData(response, JSON_ENGINE_FASTJSON);
	}
}
