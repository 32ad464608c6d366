// Stand-in for the platform SDK's pay callback: plain replacement so the app's code runs; not the real SDK.
package com.talnora.os.callback;

public interface OnPayListener {
	void OnSuccess();

	void OnOthers();
}
