/*
 * Configuration constants for this union build: SDK credential strings, external-storage folders,
 * debug and release switches, login host, port and check-login URLs, union ids and the OBB info
 * location. Only OBBUrl can change at runtime.
 */
package proj.unions.third;

import android.os.Environment;

public class ThirdConstDefine {

	public static final boolean TEST_MODE = false;
	public final static String PREF_KEY = "";
	public final static String appId = "";
	public final static String appKey = "";
	public final static String appSecret = "";
	public final static String appUrl = "";


	/**
	 * Resolved once when the class loads, from the external storage root; each path ends in a
	 * slash so file names can be appended.
	 */
	public static final String albumPath = Environment.getExternalStorageDirectory() + "/zgresv2_en/cache/";
	public static final String soundPath = Environment.getExternalStorageDirectory() + "/zgresv2_en/music/";
	public static final String logPath = Environment.getExternalStorageDirectory() + "/zgresv2_en/";


	/**
	 * Static final primitives are compile-time constants that javac inlines into reading classes,
	 * so changing them requires recompiling those classes.
	 */
	public static final boolean isDebug = true;
	public static final boolean isNET_Release = true;
	public static final boolean isUseOBB = true;

	public static final String IP_Release = "login.game.example";
	public static final int PORT_Release = 29999;

	public static final String IP_Debug = "203.0.113.39";
	public static final int PORT_Debug = 29999;

	public static final String CheckLogin_Debug = "http://203.0.113.39:8188/";
	public static final String CheckLogin_Release = "http://login.game.example:8188/";
	/**
	 * ShowPicture builds its splash logo asset name from this value, giving "logo_93001.png".
	 */
	public static final String UnionId_Debug = "93001";
	public static final String UnionId_Release = "93001";

	public static final String OBBInfoUrl = "http://files.game.example/update/obbInfo.txt";

	/**
	 * The only non-final field; it starts empty and may be assigned at runtime.
	 */
	public static String OBBUrl = "";
}
