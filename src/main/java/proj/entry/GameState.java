/*
 * Step 103 launches GameActivity with the bundle the state was built with.
 */
package proj.entry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.GameActivity;
import proj.syjt.VerifyActivity;

/**
 * 103: 带着给定的bundle进入游戏界面
 */
public class GameState extends State
{
	private final Bundle bundle;

	public GameState(VerifyActivity activity, Bundle bundle, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
		this.bundle = bundle;
	}

	/**
	 * 在UI线程中直接启动
	 */
	@Override
	public void entry()
	{
		// run() is called directly, so the activity starts on the thread that calls entry(), no
		// worker is created, and stopped plays no part.
		run();
	}

	@Override
	public void run()
	{
		Intent intent = new Intent(activity, GameActivity.class);
		// The bundle must be non-null, or putExtras fails.
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
