/*
 * Stores in PreferenceStore the APK version whose bundled assets have been copied, so the copy
 * runs once per version. isCopied compares against the stored value, which reads as -1 when
 * nothing has been stored.
 */
package proj.entry;

import proj.debug.Logger;
import proj.store.PreferenceStore;

/**
 * 记录APK自带资源已拷贝到游戏目录的APK版本, 每个版本只拷贝一次
 */
public class AssetsHelper
{
	/**
	 * Preference key shared by isCopied and setCopied.
	 */
	private static final String KEY_COPIED = "assets_copied_version";
	private static Logger logger = null;

	public static void setLogger(Logger l)
	{
		logger = l;
	}

	public static boolean isCopied(int apkVersion)
	{
		return PreferenceStore.getInt(KEY_COPIED, -1) == apkVersion;
	}

	public static void setCopied(int apkVersion)
	{
		PreferenceStore.putInt(KEY_COPIED, apkVersion);
		if (logger != null)
		{
			logger.debug("assets copied for apk version " + apkVersion);
		}
	}
}
