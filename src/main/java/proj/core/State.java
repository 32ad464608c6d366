/*
 * Base for one step of the update flow. entry() starts run() on a new worker thread named after
 * the subclass, and run() reports its outcome by posting a numeric message code to the shared
 * handler through send(). exit() sets the volatile stopped flag, so any later send() from that
 * worker is dropped and a replaced state ends without effect. readUpdate, dir and download turn
 * failures into error codes sent to the handler and then return null or throw, so run() stops at
 * the first failure. showDialog builds the error prompt, whose retry button re-enters the current
 * state through StateManager.
 */
package proj.core;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import proj.debug.Logger;
import proj.entry.Constant;
import proj.net.DownloadEntity;
import proj.net.HttpConnector;
import proj.net.RetryBrokenHttpConnector;
import proj.syjt.ResUpdateView;
import proj.syjt.VerifyActivity;
import proj.ui.ConfirmDialog;
import proj.util.I18n;
import proj.util.Util;
import proj.xml.PullUpdateService;
import proj.xml.UpdateElement;

/**
 * 更新流程中的一个状态: 在工作线程中执行, 把下一步的消息码发给handler
 */
public abstract class State implements Runnable, Constant
{
	protected final VerifyActivity activity;
	protected final GameApplication application;
	protected final Handler handler;
	protected final Logger logger;
	/**
	 * Written by exit() and read by send() on the worker thread, hence volatile.
	 */
	protected volatile boolean stopped = false;
	private Thread worker = null;

	protected State(VerifyActivity activity, Handler handler, Logger logger)
	{
		this.activity = activity;
		// The cast requires the activity's application to be a GameApplication, or construction
		// fails with ClassCastException.
		this.application = (GameApplication) activity.getApplication();
		this.handler = handler;
		this.logger = logger;
	}

	/**
	 * 工作线程仍在运行时不再启动第二个
	 */
	public void entry()
	{
		// A retry while the previous run is still alive is ignored, so each State instance runs at
		// most one worker at a time.
		if (worker != null && worker.isAlive())
		{
			return;
		}
		// Cleared so a state that was exited earlier can send again when it is re-entered.
		stopped = false;
		worker = new Thread(this, getClass().getSimpleName());
		worker.start();
	}

	/**
	 * 本状态自己的进度消息
	 */
	public void handle(Message msg)
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void exit()
	{
		stopped = true;
	}

	/**
	 * 出错对话框: 文字为 confirm_dialog_content_&lt;id&gt;, 重试重新进入当前状态, 退出发送消息0
	 */
	public Dialog showDialog(int id)
	{
		ConfirmDialog dialog = new ConfirmDialog(activity)
		{
			@Override
			public boolean onClickPositive()
			{
				// Re-enters whichever state StateManager holds as current, which starts a new
				// worker only if the old one has ended.
				StateManager.getInstance().retry();
				return true;
			}

			@Override
			public boolean onClickNegative()
			{
				// Posts code 0 directly instead of through send(), so it goes out even after
				// exit().
				handler.sendEmptyMessage(0);
				return true;
			}
		};
		dialog.setTitle(I18n.getText("confirm_dialog_title_failed"));
		// The id is appended to the key, so error code 42 reads the text under
		// confirm_dialog_content_42.
		dialog.setMessage(I18n.getText("confirm_dialog_content_" + id));
		dialog.setPositiveString(I18n.getText("confirm_dialog_crash_report_negative"));
		dialog.setNegativeString(I18n.getText("confirm_dialog_negetive"));
		dialog.setCancelable(false);
		return dialog.create();
	}

	protected void send(int what)
	{
		send(what, null);
	}

	protected void send(int what, Bundle data)
	{
		// After exit(), the outcome of a stale worker is discarded here, so it cannot move the
		// flow past the state that replaced it.
		if (stopped)
		{
			return;
		}
		logger.debug(getClass().getSimpleName() + " -> " + what);
		Message msg = handler.obtainMessage(what);
		if (data != null)
		{
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	/**
	 * 读取配置的更新描述; 取不到时发送networkError, 无法解析时发送parseError, 并返回null
	 */
	protected UpdateElement readUpdate(int networkError, int parseError)
	{
		try
		{
			// The update URL comes from the application's string config; the whole body is fetched
			// as text and then parsed.
			return PullUpdateService.parse(HttpConnector.getString(application.getString("UPDATE_URL")));
		}
		catch (IOException e)
		{
			logger.warn(Util.expandException(e));
			send(networkError);
		}
		catch (XmlPullParserException e)
		{
			logger.warn(Util.expandException(e));
			send(parseError);
		}
		// Null tells run() that an error code was already sent and it should just return.
		return null;
	}

	/**
	 * path目录(不存在时创建); 不能创建时发送errorCode并返回null
	 */
	protected File dir(String path, int errorCode)
	{
		File dir = new File(path);
		// An existing directory is accepted as is. mkdirs runs only when the directory is missing,
		// and a false result from it, for example because a plain file sits at that path, yields
		// errorCode.
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			send(errorCode);
			return null;
		}
		return dir;
	}

	/**
	 * 断点续传下载到target, 进度显示在更新界面
	 */
	protected void download(String url, File target) throws IOException
	{
		// The notice names only the target file, e.g. game_12.apk, and progress reaches the update
		// view after every buffer written.
		ResUpdateView.noticeString = I18n.getText("update_notice_download", target.getName());
		ResUpdateView.setState(ResUpdateView.STATE_RUN);
		new RetryBrokenHttpConnector().download(url, target, new RetryBrokenHttpConnector.Listener()
		{
			@Override
			public void onProgress(DownloadEntity entity)
			{
				ResUpdateView.updateLoading(entity);
			}
		});
	}
}
