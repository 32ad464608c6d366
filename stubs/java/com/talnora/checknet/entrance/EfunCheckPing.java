// Stand-in for the platform SDK's network check: plain replacement so the app's code runs; not the real SDK.
package com.talnora.checknet.entrance;

import android.content.Context;
import android.util.Log;

public class EfunCheckPing {
	private static final EfunCheckPing INSTANCE = new EfunCheckPing();

	public static EfunCheckPing getInstance() {
		return INSTANCE;
	}

	public void check(Context context, String a, String b, String c, String type) {
		Log.i("platform", "check ping: " + type);
	}
}
