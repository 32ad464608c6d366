/*
 * Step 201 checks that the files for the recorded versions exist. If any are missing, it resets
 * both recorded versions to 0 so that step 7 treats every package as new.
 */
package proj.entry;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.VerifyActivity;

/**
 * 201: 检查已记录的版本所需的文件都在, 是则进入101;
 * 缺少时清除记录的版本并回到7重新更新
 */
public class CheckFilesState extends State
{
	public CheckFilesState(VerifyActivity activity, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
	}

	@Override
	public void run()
	{
		ResourceVersionHelper helper = ResourceVersionHelper.getInstance();
		boolean complete = true;
		// A recorded version of 0 means nothing is installed, so that check is skipped.
		if (helper.getLibraryVersion() > 0)
		{
			ArrayList<File> libraries = LibraryHelper.getInstance().getLibraries();
			// With a library version recorded, an empty library list counts as incomplete, and
			// every listed file must exist.
			complete = !libraries.isEmpty();
			for (File library : libraries)
			{
				complete &= library.isFile();
			}
		}
		if (helper.getResourceVersion() > 0)
		{
			// For resources, only the game directory itself must exist; its contents are not
			// checked.
			complete &= new File(application.getGamePath()).isDirectory();
		}
		if (complete)
		{
			send(101);
			return;
		}
		logger.warn("files of the recorded versions are missing, update again");
		helper.setVersions(0, 0);
		send(7);
	}
}
