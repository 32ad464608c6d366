/*
 * Reads and writes integers in one private SharedPreferences file through static methods that all
 * go through the Application stored by setApplication, so that call must come first.
 */
package proj.store;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 游戏的持久化键值存储
 */
public class PreferenceStore
{
	private static final String NAME = "preference_store";
	private static Application application = null;

	public static void setApplication(Application app)
	{
		application = app;
	}

	private static SharedPreferences preferences()
	{
		return application.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(String key, int defValue)
	{
		return preferences().getInt(key, defValue);
	}

	public static void putInt(String key, int value)
	{
		// commit writes the change to storage before returning, rather than in the background as
		// apply does.
		preferences().edit().putInt(key, value).commit();
	}
}
