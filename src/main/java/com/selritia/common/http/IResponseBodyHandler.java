package com.selritia.common.http;

import okhttp3.Request;

/**
 * Handlers see every response body as a String with the request that produced it.
 */
public interface IResponseBodyHandler {

	/**
	 * http 任意接口的返回格式处理
	 * http response body handler
	 *
	 * @param body
	 * @param request
	 */
	void bodyHandler(String body, Request request);

	/**
	 * handler  优先级
	 * handler priority
	 *
	 * @return 0 is default
	 */
	int getPriority();
}
