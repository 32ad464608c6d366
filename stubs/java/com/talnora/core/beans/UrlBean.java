// Stand-in for the platform SDK's address bean: plain replacement so the app's code runs; not the real SDK.
package com.talnora.core.beans;

public class UrlBean {
	private String payPreferredUrl;
	private String paySpareUrl;

	public String getEfunPayPreferredUrl() {
		return payPreferredUrl;
	}

	public String getEfunPaySpareUrl() {
		return paySpareUrl;
	}
}
