package com.selritia.common.http;

/**
 * Receives the HTTP status code of a response for handling in one place.
 */
public interface IResponseCodeHandler {

	/**
	 * http  code 判断处理
	 * http response code handler
	 *
	 * @param code
	 */
	void codeHandler(int code);
}
