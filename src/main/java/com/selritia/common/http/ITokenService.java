package com.selritia.common.http;

import okhttp3.Request;

/**
 * Token source used to put a token on outgoing requests.
 */
public interface ITokenService {

	// if check token is chenged, you must update self token string
	boolean checkToken(String url);

	// get self token string
	String getToken(Request request);
}
