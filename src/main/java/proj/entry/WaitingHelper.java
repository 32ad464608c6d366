/*
 * Holds one static Context, which each setContext call replaces.
 */
package proj.entry;

import android.content.Context;

/**
 * 等待界面所用的context
 */
public class WaitingHelper
{
	private static Context context = null;

	public static void setContext(Context c)
	{
		context = c;
	}
}
