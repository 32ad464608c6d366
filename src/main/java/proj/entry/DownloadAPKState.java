/*
 * Step 4 downloads the new APK into the update directory and passes its path to step 5.
 */
package proj.entry;

import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.VerifyActivity;
import proj.util.Util;

/**
 * 4: 下载新APK到更新目录后进入5; 不能创建更新目录41, 下载失败42
 */
public class DownloadAPKState extends State
{
	private final int version;
	private final String url;

	public DownloadAPKState(VerifyActivity activity, int version, String url, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
		this.version = version;
		this.url = url;
	}

	@Override
	public void run()
	{
		File dir = dir(application.getUpdatePath(), 41);
		if (dir == null)
		{
			return;
		}
		// The version is part of the file name, so version 12 is saved as game_12.apk, and a
		// partial game_12.apk.tmp from an earlier attempt is resumed.
		File apk = new File(dir, "game_" + version + ".apk");
		try
		{
			download(url, apk);
		}
		catch (IOException e)
		{
			logger.warn(Util.expandException(e));
			send(42);
			return;
		}
		Bundle data = new Bundle();
		// Step 5 reads the file location from apk_path.
		data.putString("apk_path", apk.getPath());
		send(5, data);
	}
}
