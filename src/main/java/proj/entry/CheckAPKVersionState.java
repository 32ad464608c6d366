/*
 * Update step 3 compares the APK version in the update description with the installed version
 * code.
 */
package proj.entry;

import android.os.Bundle;
import android.os.Handler;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.VerifyActivity;
import proj.util.Util;
import proj.xml.UpdateElement;

/**
 * 3: 读取更新描述, 有更新的APK时进入4, 否则100;
 * 取不到描述31, 描述无法解析32, 新APK没有地址33
 */
public class CheckAPKVersionState extends State
{
	public CheckAPKVersionState(VerifyActivity activity, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
	}

	@Override
	public void run()
	{
		UpdateElement update = readUpdate(31, 32);
		if (update == null)
		{
			return;
		}
		// Equal or older counts as up to date: a remote version of 12 against an installed 12 goes
		// to 100.
		if (update.apkVersion <= Util.getVersionCode(activity))
		{
			send(100);
			return;
		}
		// A null or empty URL for a newer version sends 33.
		if (update.apkUrl == null || update.apkUrl.isEmpty())
		{
			send(33);
			return;
		}
		// The URL and version travel in the message so the next state can be built from them.
		Bundle data = new Bundle();
		data.putString("url", update.apkUrl);
		data.putInt("apk_download_version", update.apkVersion);
		send(4, data);
	}
}
