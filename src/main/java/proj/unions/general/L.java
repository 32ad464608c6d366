/*
 * Writes debug lines under tag L only while the flag is true; the flag is copied from
 * ThirdConstDefine.isDebug at class load and again by init.
 */
package proj.unions.general;

import android.util.Log;

import proj.unions.third.ThirdConstDefine;

/**
 * 调试日志
 */
public class L
{
	private static final String TAG = "L";
	private static boolean debug = ThirdConstDefine.isDebug;

	public static void init()
	{
		debug = ThirdConstDefine.isDebug;
	}

	public static void d(String msg)
	{
		if (debug)
		{
			Log.d(TAG, msg);
		}
	}
}
