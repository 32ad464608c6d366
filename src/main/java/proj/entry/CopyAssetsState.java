/*
 * Step 100 copies every file listed under the assets game folder into the game directory once per
 * APK version. The version is recorded in AssetsHelper only after all files succeed, so a failed
 * or interrupted copy is repeated from the start on the next launch.
 */
package proj.entry;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.List;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.ResUpdateView;
import proj.syjt.VerifyActivity;
import proj.util.AssetsUtil;
import proj.util.Util;

/**
 * 100: 把APK中 assets/game 下的文件拷贝到游戏目录, 每个APK版本一次, 然后进入501;
 * 不能创建游戏目录1001, 读取assets失败1004, 写文件失败1005
 */
public class CopyAssetsState extends State
{
	private static final String ASSETS_DIR = "game";

	public CopyAssetsState(VerifyActivity activity, Bundle bundle, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
	}

	@Override
	public void run()
	{
		int apkVersion = Util.getVersionCode(activity);
		// Already copied for this exact version code: goes straight to 501.
		if (AssetsHelper.isCopied(apkVersion))
		{
			send(501);
			return;
		}
		// Returns null after sending 1001 when the directory cannot be made.
		File gameDir = dir(application.getGamePath(), 1001);
		if (gameDir == null)
		{
			return;
		}
		AssetManager assets = activity.getAssets();
		List<String> files;
		try
		{
			files = AssetsUtil.listFiles(assets, ASSETS_DIR);
		}
		catch (IOException e)
		{
			send(1004);
			return;
		}
		for (int i = 0; i < files.size(); i++)
		{
			String path = files.get(i);
			try
			{
				// Strips the leading game/ prefix, so game/ui/a.png lands at gameDir/ui/a.png.
				AssetsUtil.copyFile(assets, path, new File(gameDir, path.substring(ASSETS_DIR.length() + 1)));
			}
			catch (IOException e)
			{
				logger.warn(Util.expandException(e));
				send(1005);
				return;
			}
			// Fills the first half of the bar: after file 3 of 6, it shows 3 * 50 / 6 = 25.
			ResUpdateView.setLoadBar((i + 1) * 50 / files.size());
		}
		AssetsHelper.setCopied(apkVersion);
		send(501);
	}
}
