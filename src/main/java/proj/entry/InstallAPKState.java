/*
 * Step 5 hands the downloaded APK to the system package installer through an ACTION_VIEW intent.
 */
package proj.entry;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.VerifyActivity;

/**
 * 5: 打开系统安装界面安装下载的APK; 失败51
 */
public class InstallAPKState extends State
{
	private final String apkPath;

	public InstallAPKState(VerifyActivity activity, String apkPath, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
		this.apkPath = apkPath;
	}

	@Override
	public void run()
	{
		File apk = new File(apkPath);
		try
		{
			if (!apk.isFile())
			{
				// A missing file is turned into a RuntimeException so that it shares the 51 path
				// with a failing startActivity.
				throw new IllegalStateException("no apk at " + apkPath);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type directs the file URI to the installer.
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
		catch (RuntimeException e)
		{
			logger.warn("install failed:" + e);
			send(51);
		}
	}
}
