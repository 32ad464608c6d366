/*
 * Step 7 reads the update description and decides whether any package needs downloading, using the
 * same comparison as DownloadRESState.
 */
package proj.entry;

import android.os.Bundle;
import android.os.Handler;

import proj.core.State;
import proj.debug.Logger;
import proj.syjt.VerifyActivity;
import proj.xml.UpdateElement;

/**
 * 7: 读取更新描述, 资源包或库包比已记录的版本新时进入8, 否则201; 取不到描述71, 无法解析72
 */
public class CheckRESVersionState extends State
{
	public CheckRESVersionState(VerifyActivity activity, Handler handler, Logger logger)
	{
		super(activity, handler, logger);
	}

	@Override
	public void run()
	{
		UpdateElement update = readUpdate(71, 72);
		if (update == null)
		{
			return;
		}
		// Step 8 is entered when either type, resource or library, has a package newer than its
		// recorded version.
		if (DownloadRESState.getNewer(update, ResouceEntity.TYPE_RESOURCE) == null
				&& DownloadRESState.getNewer(update, ResouceEntity.TYPE_LIBRARY) == null)
		{
			send(201);
			return;
		}
		Bundle data = new Bundle();
		// The whole description is passed on, so step 8 can pick out the newer packages itself.
		data.putSerializable("update_element", update);
		send(8, data);
	}
}
