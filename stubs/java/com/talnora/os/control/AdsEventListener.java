// Stand-in for the platform SDK's ads event listener base: plain replacement so the app's code runs; not the real SDK.
package com.talnora.os.control;

import android.content.Context;

public abstract class AdsEventListener {
	public abstract void loginEvent(Context context, int state);

	public abstract void registerEvent(Context context, int state);
}
