/*
 * Holds only a static Logger set through setLogger.
 */
package proj.net;

import proj.debug.Logger;

/**
 * 多线程断点续传下载的logger设置
 */
public class MultiThreadRetryBrokenHttpConnector
{
	private static Logger logger = null;

	public static void setLogger(Logger l)
	{
		logger = l;
	}
}
