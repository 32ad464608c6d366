// Stand-in for the platform SDK's sign-in callback: plain replacement so the app's code runs; not the real SDK.
package com.talnora.platform.login.comm.callback;

import com.talnora.platform.login.comm.bean.LoginParameters;

public interface OnEfunLoginListener {
	void onFinishLoginProcess(LoginParameters params);
}
