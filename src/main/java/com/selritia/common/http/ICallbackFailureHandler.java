package com.selritia.common.http;

import okhttp3.Call;

/**
 * user define okhttp 自定义OkHttp回调函数
 */

public interface ICallbackFailureHandler {

	/**
	 * on Failure
	 * @param call              OKHttp Call
	 * @param e                 OKHttp 异常
	 * @param loginCount        登录标识
	 */
	void onFailure(Call call, Exception e, int loginCount) ;
}
