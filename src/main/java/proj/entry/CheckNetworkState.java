/*
 * Step 1 checks the active network and, when it is connected, starts the NetworkMonitor before
 * handing on to step 2.
 */
package proj.entry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import proj.core.State;
import proj.debug.Logger;
import proj.net.NetworkMonitor;
import proj.syjt.VerifyActivity;

/**
 * 1: 检测网络, 可用时监听网络断开并进入2, 否则11
 */
public class CheckNetworkState extends State
{
	public CheckNetworkState(VerifyActivity activity, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
	}

	@Override
	public void run()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network and having one that is not yet connected both send 11.
		if (info == null || !info.isConnected())
		{
			send(11);
			return;
		}
		// The handler is set before registering, so a disconnect broadcast always has somewhere to
		// go.
		NetworkMonitor.setHandler(handler);
		NetworkMonitor.getInstance().register(activity);
		send(2);
	}
}
