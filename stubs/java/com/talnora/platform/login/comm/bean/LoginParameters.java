// Stand-in for the platform SDK's sign-in result: plain replacement so the app's code runs; not the real SDK.
package com.talnora.platform.login.comm.bean;

public class LoginParameters {
	private final String code;
	private final String userId;
	private final String timestamp;
	private final String sign;

	public LoginParameters(String code, String userId, String timestamp, String sign) {
		this.code = code;
		this.userId = userId;
		this.timestamp = timestamp;
		this.sign = sign;
	}

	public String getCode() {
		return code;
	}

	public String getUserId() {
		return userId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
