/*
 * Process-wide holder of the single current State. entry() exits the previous state before
 * starting the new one, while retry, handle, showDialog, pause, resume and exit pass through to
 * whatever state is current and do nothing when none is set. Every instance method is synchronized
 * on the one lazily created instance.
 */
package proj.core;

import android.app.Dialog;
import android.os.Message;

import proj.debug.Logger;

/**
 * 更新流程的状态机: 进入新状态, 并把消息, 对话框和生命周期交给当前状态
 */
public class StateManager
{
	private static StateManager instance = null;
	private static Logger logger = null;

	private State current = null;

	public static StateManager getInstance()
	{
		if (instance == null)
		{
			instance = new StateManager();
		}
		return instance;
	}

	public static void setLogger(Logger l)
	{
		logger = l;
	}

	public synchronized void entry(State state)
	{
		// When the same object is re-entered, exit() is skipped, so its stopped flag is not set
		// just before its own entry() runs.
		if (current != null && current != state)
		{
			current.exit();
		}
		current = state;
		if (logger != null)
		{
			logger.debug("entry " + state.getClass().getSimpleName());
		}
		state.entry();
	}

	/**
	 * 重新进入当前状态
	 */
	public synchronized void retry()
	{
		if (current != null)
		{
			entry(current);
		}
	}

	public synchronized void handle(Message msg)
	{
		if (current != null)
		{
			current.handle(msg);
		}
	}

	public synchronized Dialog showDialog(int id)
	{
		// Returns null when no state is current.
		return current == null ? null : current.showDialog(id);
	}

	public synchronized void pause()
	{
		if (current != null)
		{
			current.pause();
		}
	}

	public synchronized void resume()
	{
		if (current != null)
		{
			current.resume();
		}
	}

	public synchronized void exit()
	{
		if (current != null)
		{
			current.exit();
			// Cleared so later forwarded calls become no-ops until the next entry().
			current = null;
		}
	}
}
