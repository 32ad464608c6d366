/*
 * Tracks each running unzip so it can be stopped. The constructor adds the instance to a shared
 * concurrent set, done removes it, and finishAll flags every member stopped and empties the set.
 * The unzip loop polls isStopped, and progress and done post messages only once setHandler has
 * been called.
 */
package proj.util;

import android.os.Handler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import proj.debug.Logger;

/**
 * 一次解压: 进度以消息93(arg1已解压, arg2总数), 结束以消息94发给handler; finishAll 停止所有解压
 */
public class UnzipChecker {
	public static final int MSG_PROGRESS = 93;
	public static final int MSG_DONE = 94;

	private static final Set<UnzipChecker> running = ConcurrentHashMap.newKeySet();
	private static Handler handler = null;
	private static Logger logger = null;

	/**
	 * Volatile so that a flag set by finishAll on another thread is seen by the unzipping thread.
	 */
	private volatile boolean stopped = false;

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static void setLogger(Logger l) {
		logger = l;
	}

	public static void finishAll() {
		for (UnzipChecker checker : running) {
			checker.stopped = true;
		}
		running.clear();
	}

	public UnzipChecker() {
		running.add(this);
	}

	public boolean isStopped() {
		return stopped;
	}

	public void progress(int done, int total) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, done, total));
		}
	}

	public void done(String name) {
		running.remove(this);
		if (logger != null) {
			logger.debug("unzip done:" + name);
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_DONE, name));
		}
	}
}
