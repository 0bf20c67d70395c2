/*
 * Synchronous loopj client whose onRequestFailed returns the throwable's message text.
 */
package com.selritia.common.util.http;

import com.loopj.android.http.SyncHttpClient;

public class NLHttpClient extends SyncHttpClient {
	public String onRequestFailed(Throwable error, String content) {
		return error.getMessage();
	}
}
