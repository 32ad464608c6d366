/*
 * Finds the private library directory and reads libraries.txt from it, one file name per line,
 * into File objects in the order they appear in the file.
 */
package proj.entry;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import proj.core.GameApplication;
import proj.debug.Logger;
import proj.unions.kakao.KK;

/**
 * 游戏的本地库: 库目录中的 libraries.txt 按加载顺序列出库文件名
 */
public class LibraryHelper
{
	public static final String LIST_FILE = "libraries.txt";

	private static LibraryHelper instance = null;
	private static Logger logger = null;

	public static void setLogger(Logger l)
	{
		logger = l;
	}

	public static LibraryHelper getInstance()
	{
		if (instance == null)
		{
			instance = new LibraryHelper();
		}
		return instance;
	}

	/**
	 * 库目录
	 */
	public File getLibraryDir()
	{
		// The application is reached through KK's current activity, so that activity must already
		// be set when this runs.
		GameApplication application = (GameApplication) KK.getInstance().getCurActivity().getApplication();
		// The directory name comes from the application's LIBRARY_DIR config; getDir creates the
		// directory if needed.
		return application.getDir(application.getString("LIBRARY_DIR"), Context.MODE_PRIVATE);
	}

	/**
	 * 按加载顺序列出的库, 列出的文件不一定存在; 没有列表时为空
	 */
	public ArrayList<File> getLibraries()
	{
		ArrayList<File> libraries = new ArrayList<File>();
		File dir = getLibraryDir();
		File list = new File(dir, LIST_FILE);
		if (!list.exists())
		{
			return libraries;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(list)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Blank lines are skipped and names are trimmed, so "  libgame.so " becomes
				// dir/libgame.so.
				if (!line.trim().isEmpty())
				{
					libraries.add(new File(dir, line.trim()));
				}
			}
		}
		catch (IOException e)
		{
			// A read error keeps whatever entries were read before it and is only logged.
			if (logger != null)
			{
				logger.warn("read " + list + " failed:" + e);
			}
		}
		return libraries;
	}
}
