// Stand-in for the platform SDK's resource lookup: plain replacement so the app's code runs; not the real SDK.
// Finds ids by name in the app's own resources.
package com.talnora.core.tools;

import android.content.Context;

public class EfunResourceUtil {
	public static int findLayoutIdByName(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int findViewIdByName(Context context, String name) {
		return find(context, name, "id");
	}

	public static int findStringIdByName(Context context, String name) {
		return find(context, name, "string");
	}

	private static int find(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
