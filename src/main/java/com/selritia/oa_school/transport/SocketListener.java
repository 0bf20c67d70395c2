package com.selritia.oa_school.transport;

/**
 * Callback pair for socket outcomes; Connector.connect(SocketListener) calls only onError, when
 * opening the socket fails.
 */
public interface SocketListener {
	
	public void onSuccess();
	public void onError();

}
