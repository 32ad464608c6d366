/*
 * One shared BroadcastReceiver for connectivity changes that posts MSG_NETWORK_LOST to a static
 * handler when a broadcast reports no connectivity. The registered flag makes repeated register or
 * unregister calls act only once.
 */
package proj.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * 网络监听: 注册后网络断开时向handler发送消息-2
 */
public class NetworkMonitor extends BroadcastReceiver
{
	public static final int MSG_NETWORK_LOST = -2;

	private static NetworkMonitor instance = null;
	/**
	 * Static, so the most recent setHandler call receives every later broadcast.
	 */
	private static Handler handler = null;
	private boolean registered = false;

	public static NetworkMonitor getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkMonitor();
		}
		return instance;
	}

	public static void setHandler(Handler h)
	{
		handler = h;
	}

	public void register(Context context)
	{
		if (!registered)
		{
			// Registers against the given context; unregister must be called with a context that
			// can undo this registration.
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	public void unregister(Context context)
	{
		if (registered)
		{
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts without EXTRA_NO_CONNECTIVITY, or with it set to false, are ignored, and
		// nothing is sent while no handler is set.
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && handler != null)
		{
			handler.sendEmptyMessage(MSG_NETWORK_LOST);
		}
	}
}
