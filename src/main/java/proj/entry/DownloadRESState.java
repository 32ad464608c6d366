/*
 * Step 8 downloads, in order, the newer resource package and then the newer library package, and
 * hands the local files plus the resulting versions to step 9. getNewer is shared with step 7, so
 * both steps agree on what counts as newer.
 */
package proj.entry;

import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.VerifyActivity;
import proj.util.Util;
import proj.xml.UpdateElement;

/**
 * 8: 下载比已记录版本新的资源包和库包到更新目录, 然后进入9; 不能创建更新目录81, 下载失败83
 */
public class DownloadRESState extends State
{
	private final UpdateElement update;

	public DownloadRESState(VerifyActivity activity, UpdateElement update, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
		this.update = update;
	}

	/**
	 * 该类型中比已记录版本新的包, 没有时为null
	 */
	static ResouceEntity getNewer(UpdateElement update, String type)
	{
		ResouceEntity entity = update.getNewest(type);
		ResourceVersionHelper helper = ResourceVersionHelper.getInstance();
		// Uses the recorded version that matches the entry's type; when entity is null, the chosen
		// value is never used.
		int current = entity != null && entity.isLibrary() ? helper.getLibraryVersion() : helper.getResourceVersion();
		// Only a strictly greater version counts: remote 5 against recorded 5 gives null.
		return entity != null && entity.version > current ? entity : null;
	}

	@Override
	public void run()
	{
		File dir = dir(application.getUpdatePath(), 81);
		if (dir == null)
		{
			return;
		}
		// Starts from the recorded versions, so a type with no newer package keeps its current
		// value in the message.
		int resourceVersion = ResourceVersionHelper.getInstance().getResourceVersion();
		int libraryVersion = ResourceVersionHelper.getInstance().getLibraryVersion();
		ArrayList<ResouceEntity> files = new ArrayList<ResouceEntity>();
		for (String type : new String[] { ResouceEntity.TYPE_RESOURCE, ResouceEntity.TYPE_LIBRARY })
		{
			ResouceEntity entity = getNewer(update, type);
			if (entity == null)
			{
				continue;
			}
			// Named by type and version, e.g. resource_7.zip or library_3.zip.
			File zip = new File(dir, type + "_" + entity.version + ".zip");
			try
			{
				download(entity.url, zip);
			}
			catch (IOException e)
			{
				// If the library fails after the resource succeeded, 83 is still sent, and the
				// finished resource zip stays in the update directory.
				logger.warn(Util.expandException(e));
				send(83);
				return;
			}
			// Sets the local path on the entity taken from update; that entity is what goes into
			// the list sent to step 9.
			entity.path = zip.getPath();
			files.add(entity);
			if (entity.isLibrary())
			{
				libraryVersion = entity.version;
			}
			else
			{
				resourceVersion = entity.version;
			}
		}
		Bundle data = new Bundle();
		data.putSerializable("resource_array_list", files);
		data.putInt("resource_download_version", resourceVersion);
		data.putInt("library_download_version", libraryVersion);
		send(9, data);
	}
}
