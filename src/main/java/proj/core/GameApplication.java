/*
 * Loads config.properties from the app's assets when the application starts, picks a ConsoleLogger
 * or NullLogger from its DEBUG_SWITCH flag, and hands the application and logger to the
 * preference, resource, zip and download helpers. The loaded Properties is a static field, so the
 * instance getters and the static getKey, getConnectIP and getConnectPort all read the same data
 * and rely on onCreate having loaded it first. exit lets the third-party handler claim the exit
 * before it stops workers, finishes activities and kills the process.
 */
package proj.core;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;

import proj.debug.ConsoleLogger;
import proj.debug.Logger;
import proj.debug.NullLogger;
import proj.entry.Constant;
import proj.entry.ResourceVersionHelper;
import proj.net.DownloadChecker;
import proj.store.PreferenceStore;
import proj.syjt.GameActivity;
import proj.syjt.VerifyActivity;
import proj.unions.AbsThird;
import proj.unions.ThirdMrg;
import proj.unions.kakao.KK;
import proj.util.UnzipChecker;
import proj.util.Util;
import proj.util.ZipUtil;

/**
 * 有关游戏的信息以及初始化。
 * 建议不要在程序一开始就使用此类,因为它会读取配置文件信息来初始化
 * 可考虑在在程序运行过一段比较长的时间之后,或是充分理解此类流程之后,再进行调用
 */
public class GameApplication extends Application implements Constant
{
	/**
	 * 配置文件的名字
	 */
	public final static String CONFIG_FILE_NAME = "config.properties";

	/**
	 * 配置文件
	 */
	public static Properties properties = null;
	/**
	 * Folder name under external storage that holds game resources; getGamePath appends it.
	 */
	public final static String SD_DIR = "zgresv2_en";


	public static final String TAG = "GameApplication";
	
	/**
	 * Kept across calls to resetIfNeeded, so a logger that still works is reused rather than
	 * replaced.
	 */
	private Logger logger = null;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Runs before any activity starts, so the static properties are loaded before other
		// classes read them.
		resetIfNeeded();
	}

	/**
	 * 根据配置文件判断各种流程是否要调整
	 */
	public void resetIfNeeded()
	{
		InputStream is = null;
		
		try
		{
			is = getAssets().open(CONFIG_FILE_NAME);
			// A fresh Properties replaces the shared one on every call, so values are reloaded
			// rather than merged.
			properties = new Properties();
			properties.load(is);

			boolean debug = getBoolean("DEBUG_SWITCH");
			Log.d(TAG, "debug:" + debug);

			// A reused logger is probed with one debug write; if that throws, it is dropped and
			// rebuilt below from the debug flag.
			if (logger != null) // 测试logger
			{
				try
				{
					logger.debug("test logger valid!");
				}
				catch (Exception e)
				{
					Log.w(TAG, "test logger invalid!" + Util.expandException(e));
					logger = null;
				}
			}

			if (logger == null) // logger设置
			{
				if (debug)
				{
					logger = new ConsoleLogger();
				}
				else
				{
					logger = new NullLogger();
				}
			}

			// 各模块属性设置
			PreferenceStore.setApplication(this);
			ResourceVersionHelper.setApplication(this);
			// The zip and download helpers get the same logger chosen above.
			ZipUtil.setLogger(logger);
			ZipUtil.setApplication(this);
			
			DownloadChecker.setLogger(logger);
			
			Log.d(TAG, getGamePath());

		}
		catch (IOException e)
		{
			// If the asset cannot be opened or read, the error is only logged and the helper setup
			// above is skipped.
			Log.e(TAG, Util.expandException(e));
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * 退出游戏
	 */
	public void exit()
	{
		boolean bHandle = false;
		AbsThird third = ThirdMrg.getInstance();
		if (third != null)
		{
			// A true result means the third-party handler takes over the exit, and everything
			// below is skipped.
			bHandle = third.onExit(KK.getInstance().getCurActivity());
		}
		
		if (!bHandle)
		{
			// Background workers stop and the logger closes before the activities finish and the
			// process is killed.
			DownloadChecker.finishAll();
			UnzipChecker.finishAll();
			if (logger != null)
			{
				logger.close();
			}
			
			VerifyActivity.getInstance().finish();
			
			if (GameActivity.getInstance() != null)
			{
				GameActivity.getInstance().finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	/**
	 * 得到日志输出接口
	 */
	public Logger getLogger()
	{
		return logger;
	}
	
	/**
	 * 得到布尔类型配置信息
	 * @param name 配置名字
	 * @return 得到的配置信息
	 */
	public boolean getBoolean(String name)
	{
		return Boolean.parseBoolean(getString(name));
	}

	/**
	 * 得到字符串类型配置信息
	 * @param name 配置名
	 * @return 得到的配置信息
	 */
	public String getString(String name)
	{
		String value;
		try
		{
			// Properties.load reads the stream as ISO-8859-1, so turning the value back into those
			// bytes and decoding them as UTF-8 recovers UTF-8 text stored in the file.
			value = new String(properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");

		}
		catch (UnsupportedEncodingException e)
		{
			value = properties.getProperty(name);
		}
		return value;
	}
	
	/**
	 * 得到字符串类型配置信息
	 * @param name 配置名
	 * @return 得到的配置信息
	 */
	public static String getKey(String name)
	{
		String value;
		try
		{
			// Static form of getString(String) for callers without the application instance, with
			// the same UTF-8 re-decoding.
			value = new String(properties.getProperty(name).getBytes("ISO-8859-1"), "UTF-8");

		}
		catch (UnsupportedEncodingException e)
		{
			value = properties.getProperty(name);
		}
		return value;
	}

	/**
	 * 得到字符串类型配置信息
	 * @param name 配置名
	 * @param args 所要移入的参数
	 * @return 得到的配置信息
	 */
	public String getString(String name, Object... args)
	{
		String value;
		try
		{
			String format = new String(properties.getProperty(name).getBytes(
					"ISO-8859-1"), "UTF-8");
			// After the same re-decoding, MessageFormat fills {0}, {1} and so on with args in
			// order.
			value = MessageFormat.format(format, args);

		}
		catch (UnsupportedEncodingException e)
		{
			value = properties.getProperty(name);
		}
		return value;
	}
	
	public Integer getInteger(String name)
	{
		String value = properties.getProperty(name);
		// A missing key gives null rather than a default; a non-numeric value throws
		// NumberFormatException.
		return value == null ? null : Integer.parseInt(value);
	}

	/**
	 * 得到游戏目录
	 * @return 游戏资源所在的路径
	 */
	public String getGamePath()
	{
		File sdcard = Environment.getExternalStorageDirectory();
		String path = sdcard.getPath();
		// For example, external storage at /sdcard gives /sdcard/zgresv2_en.
		return path + "/" + SD_DIR;
	}

	/**
	 * 得到更新信息的存放路径
	 * @return path
	 */
	public String getUpdatePath()
	{
		// UPDATE_DIR is a MessageFormat pattern: {0} becomes the game path, {1} an empty string,
		// and the result is made absolute.
		return (new File(getString("UPDATE_DIR", getGamePath(), ""))).getAbsolutePath();
	}

	/**
	 * 得到当前的时间信息
	 * @return 当前的日期和时间
	 */
	public static String getDateTime()
	{
		return DateFormat.getDateTimeInstance().format(new Date());
	}
	
	
	/**
	 * 得到当前时间的long时间信息
	 * @return milliseconds date
	 */
	public static long getCurTimeMillis()
	{
		return System.currentTimeMillis();
	}
	
	public static String getConnectIP(int serverIndex)
	{
		String loginServerIP = "";
		
		try
		{
			String targetIP = "STR_LOGIN_SERVER_IP_ERIC";
			// Index 1 picks the _2 key; 0 and any other value keep the first key.
			if (serverIndex == 0)
			{
				targetIP = "STR_LOGIN_SERVER_IP_ERIC";
			}
			if (serverIndex == 1)
			{
				targetIP = "STR_LOGIN_SERVER_IP_ERIC_2";
			}
			// A missing key leaves null, so the decode below throws and the catch returns an empty
			// string.
			loginServerIP = properties.getProperty(targetIP);
			loginServerIP = new String(loginServerIP.getBytes("ISO-8859-1"), "UTF-8");
			
			Log.e("NET", "IP:"+loginServerIP);
		}catch (Exception e){
			loginServerIP = "";
		}
		return 	loginServerIP;
	}
	
	public static int getConnectPort(int serverIndex)
	{
		int port = 0;
		try
		{
			String targetPort = "LOGIN_SERVER_PORT_30005";
			// Same choice as getConnectIP: index 1 picks the 29999 key, any other index the 30005
			// key.
			if (serverIndex == 0)
			{
				targetPort = "LOGIN_SERVER_PORT_30005";
			}
			if (serverIndex == 1)
			{
				targetPort = "LOGIN_SERVER_PORT_29999";
			}
			String str = properties.getProperty(targetPort);
			// A missing or non-numeric value makes parseInt throw, and the catch returns 0.
			port = Integer.parseInt(str);
			Log.e("NET", "Port:"+port);
		} catch (Exception e){
			port = 0;
		}
		
		return port;
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		System.gc();
	}
}
