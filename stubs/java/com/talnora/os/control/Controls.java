// Stand-in for the platform SDK's settings holder: plain replacement so the app's code runs; not the real SDK.
package com.talnora.os.control;

public class Controls {
	private static final Controls INSTANCE = new Controls();
	private String assignLanguage = "";

	public static Controls instance() {
		return INSTANCE;
	}

	public String getAssignLanguage() {
		return assignLanguage;
	}

	public void setAssignLanguage(String language) {
		assignLanguage = language;
	}
}
