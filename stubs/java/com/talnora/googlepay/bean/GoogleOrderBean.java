// Stand-in for the platform SDK's store order bean: plain replacement so the app's code runs; not the real SDK.
package com.talnora.googlepay.bean;

public class GoogleOrderBean {
	private String payFrom;
	private String userId;
	private String creditId;
	private String serverCode;
	private String sku;
	private String efunLevel;
	private String efunRole;
	private String remark;
	private String language;

	public void setPayFrom(String payFrom) {
		this.payFrom = payFrom;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCreditId(String creditId) {
		this.creditId = creditId;
	}

	public void setServerCode(String serverCode) {
		this.serverCode = serverCode;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setEfunLevel(String efunLevel) {
		this.efunLevel = efunLevel;
	}

	public void setEfunRole(String efunRole) {
		this.efunRole = efunRole;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
