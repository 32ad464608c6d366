// Stand-in for the platform SDK's log helper: plain replacement so the app's code runs; not the real SDK.
package com.talnora.core.tools;

import android.util.Log;

public class EfunLogUtil {
	public static void logI(String msg) {
		Log.i("platform", msg);
	}
}
