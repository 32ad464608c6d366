package proj.util;

import android.content.res.AssetManager;

/**
 * 资源持有者: the asset manager and resources of the running activity, set by VerifyActivity.
 */
public class Resources {

	private static AssetManager assetManager = null;
	private static android.content.res.Resources resourceManager = null;

	public static void setAssetManager(AssetManager manager) {
		assetManager = manager;
	}

	public static AssetManager getAssetManager() {
		return assetManager;
	}

	public static void setResourceManager(android.content.res.Resources resources) {
		resourceManager = resources;
	}
}
