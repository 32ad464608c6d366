/*
 * Keeps the installed resource and library versions in PreferenceStore, each reading 0 when never
 * set. setVersions writes both together; CheckFilesState uses it to reset them to 0, and
 * DecompressRESState uses it to record new ones.
 */
package proj.entry;

import android.app.Application;

import proj.debug.Logger;
import proj.store.PreferenceStore;

/**
 * 记录已安装的资源版本和库版本
 */
public class ResourceVersionHelper
{
	private static final String KEY_RESOURCE = "resource_version";
	private static final String KEY_LIBRARY = "library_version";

	private static ResourceVersionHelper instance = null;
	private static Application application = null;
	private static Logger logger = null;

	public static void setApplication(Application app)
	{
		application = app;
	}

	public static void setLogger(Logger l)
	{
		logger = l;
	}

	public static ResourceVersionHelper getInstance()
	{
		if (instance == null)
		{
			instance = new ResourceVersionHelper();
		}
		return instance;
	}

	public int getResourceVersion()
	{
		// A result of 0 is treated by CheckFilesState as nothing installed.
		return PreferenceStore.getInt(KEY_RESOURCE, 0);
	}

	public int getLibraryVersion()
	{
		return PreferenceStore.getInt(KEY_LIBRARY, 0);
	}

	public void setVersions(int resourceVersion, int libraryVersion)
	{
		// Both values are always written, so callers must pass the unchanged one as well.
		PreferenceStore.putInt(KEY_RESOURCE, resourceVersion);
		PreferenceStore.putInt(KEY_LIBRARY, libraryVersion);
		if (logger != null)
		{
			logger.debug("resource version:" + resourceVersion + " library version:" + libraryVersion);
		}
	}
}
