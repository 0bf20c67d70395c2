/*
 * Static facade over two shared HTTP clients: a synchronous one whose calls hand back the reply as
 * a String, and a loopj AsyncHttpClient whose calls return at once and report through the supplied
 * handler. Both are created once when the class loads, and the static block gives both the same
 * timeout, so every caller shares their settings. The overloads differ only in whether
 * RequestParams are sent and which handler type receives the reply, and each forwards its
 * arguments unchanged.
 */
package com.selritia.common.util.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * httpclient工具类
 */
public class HttpClientUtil {

	/**
	   * HTTP连接超时
	   */
	  private static final int HTTP_TIMEOUT = 10 * 1000;
	  
	/**
	 * 异步HttpClient、同步HttpClient
	 */
	private static AsyncHttpClient clientAsyn = new AsyncHttpClient();
	private static NLHttpClient client = new NLHttpClient(); // 同步HttpClient
	
	static {
		// HTTP_TIMEOUT is in milliseconds: 10 * 1000 = 10000, so both clients wait ten seconds.
		client.setTimeout(HTTP_TIMEOUT);
		clientAsyn.setTimeout(HTTP_TIMEOUT);
	}

	/**
	 * 无参数同步获取网页
	 */
	public static String get(String url) {
		// The synchronous client blocks the calling thread until the reply or failure arrives, so
		// these String-returning overloads belong on a background thread.
		return client.get(url);
	}

	/**
	 * 同步获取网页
	 */
	public static String get(String url, RequestParams params) {
		return client.get(url, params);
	}

	/**
	 * 无参数同步发送request
	 */
	public static String post(String url) {
		return client.post(url);
	}

	/**
	 * 同步发送request
	 */
	public static String post(String url, RequestParams params) {
		return client.post(url, params);
	}

	/**
	 * 无参数异步获取网页
	 */
	public static void get(String urlString, AsyncHttpResponseHandler res) {
		clientAsyn.get(urlString, res);
	}

	/**
	 * 异步获取网页
	 */
	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		clientAsyn.get(urlString, params, res);
	}

	/**
	 * 无参数异步获取网页，返回JSON
	 */
	public static void get(String urlString, JsonHttpResponseHandler res) {
		clientAsyn.get(urlString, res);
	}

	/**
	 * 异步获取网页，返回JSON
	 */
	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		clientAsyn.get(urlString, params, res);
	}
	
	/**
	 * 异步获取二进制数据流
	 * @param uString
	 * @param bHandler
	 */
	public static void get(String uString,BinaryHttpResponseHandler bHandler){
		// The binary overloads take no RequestParams, and the handler decides which content types
		// it accepts.
		clientAsyn.get(uString,bHandler);
	}

	/**
	 * 无参数异步发送request
	 */
	public static void post(String urlString, AsyncHttpResponseHandler res) {
		clientAsyn.post(urlString, res);
	}

	/**
	 * 异步发送request
	 */
	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		clientAsyn.post(urlString, params, res);
	}

	/**
	 * 无参数异步发送request，返回JSON
	 */
	public static void post(String urlString, JsonHttpResponseHandler res) {
		clientAsyn.post(urlString, res);
	}

	/**
	 * 异步发送request，返回JSON
	 */
	public static void post(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		clientAsyn.post(urlString, params, res);
	}

	/**
	 * 异步发送request
	 * @param uString
	 * @param bHandler
	 */
	public static void post(String uString, BinaryHttpResponseHandler bHandler) {
		clientAsyn.post(uString, bHandler);
	}

}
