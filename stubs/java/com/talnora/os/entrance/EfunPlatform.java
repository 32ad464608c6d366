// Stand-in for the platform SDK's entry point (sign-in, billing, ads, float view): plain replacement so the
// app's code runs; not the real SDK.
package com.talnora.os.entrance;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.talnora.googlepay.BaseBillActivity;
import com.talnora.os.callback.OnPayListener;
import com.talnora.os.control.Controls;
import com.talnora.os.google.BillingActivity;
import com.talnora.os.listeners.EventListener;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;

public class EfunPlatform {
	private static final String TAG = "platform";
	private static final EfunPlatform INSTANCE = new EfunPlatform();
	private static String loginCode = "1000";
	private static long lastUserId = 10000000L;

	/** Float view state: "created", "visible", "hidden" or "removed"; null until one is created. */
	public static String floatViewState;
	/** Role name of the last created float view. */
	public static String floatViewRole;

	public static EfunPlatform getInstance() {
		return INSTANCE;
	}

	/** For tests: the code the next sign-ins answer with ("1000" by default, e.g. "1101"). */
	public static void setLoginCode(String code) {
		loginCode = code;
	}

	/** Answers on the UI thread; on success with a new user id, after telling the app's ads listener. */
	public void efunLogin(final Activity activity, final OnEfunLoginListener listener) {
		final String code = loginCode;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginParameters params;
				if ("1000".equals(code)) {
					String userId = String.valueOf(nextUserId());
					String timestamp = String.valueOf(System.currentTimeMillis());
					String sign = Integer.toHexString((userId + timestamp).hashCode());
					params = new LoginParameters(code, userId, timestamp, sign);
					new EventListener().loginEvent(activity, 1);
				} else {
					params = new LoginParameters(code, null, null, null);
				}
				Log.i(TAG, "login " + code + " user " + params.getUserId());
				listener.onFinishLoginProcess(params);
			}
		});
	}

	private static synchronized long nextUserId() {
		return ++lastUserId;
	}

	public void efunAssignLanguage(String language) {
		Controls.instance().setAssignLanguage(language);
	}

	/** Opens the app's billing screen with the extras it reads; the listener gets the purchase's result. */
	public void efunGooglePlay(Activity activity, String userId, String creditId, String serverCode, String paramSku,
			String paramWing, String paramMoney, String efunLevel, String efunRole, String remark, OnPayListener listener) {
		BaseBillActivity.setPayListener(listener);
		Intent intent = new Intent(activity, BillingActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("creditId", creditId);
		intent.putExtra("serverCode", serverCode);
		intent.putExtra("paramSku", paramSku);
		intent.putExtra("paramWing", paramWing);
		intent.putExtra("paramMoney", paramMoney);
		intent.putExtra("efunLevel", efunLevel);
		intent.putExtra("efunRole", efunRole);
		intent.putExtra("remark", remark);
		activity.startActivity(intent);
	}

	public void efunAds(Activity activity) {
		Log.i(TAG, "ads");
	}

	public void efunCreateFloatView(Activity activity, String sid, String serverCode, String roleId, String roleName,
			String roleLv, String cpParam, String creditId, boolean show) {
		floatViewState = "created";
		floatViewRole = roleName;
		Log.i(TAG, "float view created for " + roleName);
	}

	public void efunVisibilityFloatView(Activity activity) {
		setFloatView("visible");
	}

	public void efunHiddenFloatView(Activity activity) {
		setFloatView("hidden");
	}

	public void efunRemoveFloatView(Activity activity) {
		setFloatView("removed");
	}

	/** Shows, hides or removes the float view; does nothing when none is created. */
	private static void setFloatView(String state) {
		if (floatViewState == null || "removed".equals(floatViewState)) {
			return;
		}
		floatViewState = state;
		Log.i(TAG, "float view " + state);
	}

	public void efunFbShareResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "share result " + requestCode + " " + resultCode);
	}
}
