/*
 * Step 101 resets the update view to its ready state with empty texts and an empty bar, then sends
 * 102.
 */
package proj.entry;

import android.os.Handler;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.ResUpdateView;
import proj.syjt.VerifyActivity;

/**
 * 101: 清除更新界面, 然后进入102登录
 */
public class ClearSiteState extends State
{
	public ClearSiteState(VerifyActivity activity, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
	}

	@Override
	public void run()
	{
		// Runs on the worker thread started by entry() and writes the view's static state
		// directly.
		ResUpdateView.setState(ResUpdateView.STATE_READY);
		ResUpdateView.noticeString = "";
		ResUpdateView.updateBarString = "";
		ResUpdateView.setLoadBar(0);
		send(102);
	}
}
