/*
 * Carries a login result: a state flag, a code and an error message. These stay false or null
 * until their setters run.
 */
package com.selritia.oa_school.datamodel.system;

public class OnlineInfo {

	private boolean loginState;
	private String onlineCode;
	private String errorMessage;

	/**
	 * Returns false on a fresh instance.
	 */
	public boolean isLoginState() {
		return this.loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public String getOnlineCode() {
		return onlineCode;
	}

	public void setOnlineCode(String onlineCode) {
		this.onlineCode = onlineCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
