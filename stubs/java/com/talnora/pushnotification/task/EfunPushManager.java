// Stand-in for the platform SDK's push manager: plain replacement so the app's code runs; not the real SDK.
// Keeps the last login time in the shared preferences "efun_push", key "last_login_time".
package com.talnora.pushnotification.task;

import android.content.Context;

public class EfunPushManager {
	private static final EfunPushManager INSTANCE = new EfunPushManager();

	public static EfunPushManager getInstance() {
		return INSTANCE;
	}

	public void saveLastLoginTime(Context context, long time) {
		context.getSharedPreferences("efun_push", Context.MODE_PRIVATE).edit()
				.putLong("last_login_time", time).apply();
	}
}
