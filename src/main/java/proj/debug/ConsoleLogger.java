/*
 * Logger that writes every level to the Android log under the tag Game; close() has nothing to
 * release.
 */
package proj.debug;

import android.util.Log;

/**
 * 输出到Android日志的logger
 */
public class ConsoleLogger implements Logger
{
	private static final String TAG = "Game";

	@Override
	public void debug(String msg)
	{
		Log.d(TAG, msg);
	}

	@Override
	public void warn(String msg)
	{
		Log.w(TAG, msg);
	}

	@Override
	public void error(String msg)
	{
		Log.e(TAG, msg);
	}

	@Override
	public void close()
	{
	}
}
