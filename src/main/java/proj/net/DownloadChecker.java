/*
 * Tracks live RetryBrokenHttpConnector downloads in a concurrent set. download() adds and removes
 * itself, and finishAll asks every tracked download to stop.
 */
package proj.net;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import proj.debug.Logger;

/**
 * 正在进行的下载, finishAll 停止它们
 */
public class DownloadChecker
{
	/**
	 * A concurrent set, so downloads can add or remove themselves while finishAll iterates.
	 */
	private static final Set<RetryBrokenHttpConnector> running = ConcurrentHashMap.newKeySet();
	private static Logger logger = null;

	public static void setLogger(Logger l)
	{
		logger = l;
	}

	static void add(RetryBrokenHttpConnector connector)
	{
		running.add(connector);
	}

	static void remove(RetryBrokenHttpConnector connector)
	{
		running.remove(connector);
	}

	public static void finishAll()
	{
		for (RetryBrokenHttpConnector connector : running)
		{
			// stop() only sets a flag; each download ends when its next buffer arrives, by
			// throwing InterruptedIOException.
			connector.stop();
		}
		if (logger != null)
		{
			logger.debug("stopped downloads:" + running.size());
		}
		// Clears the set at once; each download still removes itself when it ends.
		running.clear();
	}
}
