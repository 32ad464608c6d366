/*
 * Step 9 unzips each downloaded package into its destination, deletes each zip once it is
 * extracted, and records both versions only after every package is done. A ZipException marks the
 * state damaged, so a retry through entry() sends 7 instead of unzipping the same file again,
 * which leads to a fresh version check and download.
 */
package proj.entry;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.ResUpdateView;
import proj.syjt.VerifyActivity;
import proj.util.I18n;
import proj.util.UnzipChecker;
import proj.util.Util;
import proj.util.ZipUtil;

/**
 * 9: 资源包解压到游戏目录, 库包解压到库目录, 记录新版本后进入201;
 * 包不存在91, 不是zip文件92 (重试时重新检查版本并下载), 解压失败95
 */
public class DecompressRESState extends State
{
	private final int libraryVersion;
	private final int resourceVersion;
	private final ArrayList<ResouceEntity> files;
	/**
	 * Set only by a ZipException and never cleared on this instance.
	 */
	private boolean damaged = false;

	public DecompressRESState(VerifyActivity activity, int libraryVersion, int resourceVersion,
			ArrayList<ResouceEntity> files, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
		this.libraryVersion = libraryVersion;
		this.resourceVersion = resourceVersion;
		this.files = files;
	}

	@Override
	public void entry()
	{
		if (damaged)
		{
			// Sent from the calling thread without starting a worker.
			send(7);
			return;
		}
		super.entry();
	}

	@Override
	public void run()
	{
		ResUpdateView.noticeString = I18n.getText("update_notice_decompress");
		for (ResouceEntity entity : files)
		{
			File zip = new File(entity.path);
			if (!zip.isFile())
			{
				send(91);
				return;
			}
			// Library packages go to the library directory, and resource packages go into the game
			// directory.
			File dest = entity.isLibrary() ? LibraryHelper.getInstance().getLibraryDir()
					: new File(application.getGamePath());
			try
			{
				ZipUtil.unzip(zip, dest);
			}
			catch (ZipException e)
			{
				logger.warn(Util.expandException(e));
				damaged = true;
				send(92);
				return;
			}
			catch (IOException e)
			{
				logger.warn(Util.expandException(e));
				send(95);
				return;
			}
			// Because zips are deleted as they succeed, a retry after a later failure finds this
			// zip gone and sends 91.
			zip.delete();
		}
		// Versions are written only after all packages have been extracted.
		ResourceVersionHelper.getInstance().setVersions(resourceVersion, libraryVersion);
		send(201);
	}

	@Override
	public void handle(Message msg)
	{
		// arg1 / arg2 is shown as 0 to 50 on the bar: 30 of 120 gives 12. A message whose arg2 is
		// 0 is ignored, which avoids dividing by zero.
		if (msg.what == UnzipChecker.MSG_PROGRESS && msg.arg2 > 0)
		{
			ResUpdateView.setLoadBar(msg.arg1 * 50 / msg.arg2);
		}
	}
}
