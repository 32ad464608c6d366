// Stand-in for the platform SDK's dynamic address service: plain replacement so the app's code runs; not the real SDK.
// There is no such service here, so there is no url bean.
package com.talnora.core.url;

import android.content.Context;

import com.talnora.core.beans.UrlBean;

public class EfunDynamicUrl {
	public static UrlBean getUrlBean(Context context) {
		return null;
	}
}
