/*
 * Step 2 measures the free space on the external storage root and sends 21 when it is below
 * MIN_FREE_BYTES, otherwise 3.
 */
package proj.entry;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.VerifyActivity;

/**
 * 2: 检测游戏目录所在存储的剩余空间, 足够时进入3, 否则21
 */
public class CheckStoreDiskState extends State
{
	/**
	 * 更新所需的最小剩余空间
	 */
	public static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

	public CheckStoreDiskState(VerifyActivity activity, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
	}

	@Override
	public void run()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long free = stat.getAvailableBytes();
		logger.debug("free bytes:" + free);
		// The limit is 100 × 1024 × 1024 = 104857600 bytes, so exactly that much free space still
		// passes.
		send(free < MIN_FREE_BYTES ? 21 : 3);
	}
}
