// Stand-in for the platform SDK's UI configuration: plain replacement so the app's code runs; not the real SDK.
// Channel mode is off.
package com.talnora.os.constant;

import android.content.Context;

public class AppUiConfiguration {
	public static boolean getChannelEnable(Context context) {
		return false;
	}

	public static String getChannelPayFrom(Context context) {
		return "";
	}
}
