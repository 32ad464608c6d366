/*
 * Static helpers for stack traces, stream copying, package, memory and OpenGL ES queries, the
 * external storage path and log text.
 */
package proj.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * 常用工具
 */
public class Util {
	/**
	 * 异常的完整堆栈信息
	 */
	public static String expandException(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * 把in的内容全部写入out
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1; neither stream is closed here, because the
		// caller owns both.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * APK的versionCode, 读取失败时为0
	 */
	public static int getVersionCode(Context context) {
		try {
			// Flag 0 asks for no extra package data; a missing package gives 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 可用内存(字节)
	 */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Fills info in place; availMem is in bytes.
		am.getMemoryInfo(info);
		return info.availMem;
	}

	public static boolean detectOpenGLES20(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
		// lower 16, so 0x20000 is 2.0, and 3.0 (0x30000) also passes.
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 合并字符串数组用于日志, null 数组为 "null"
	 */
	public static String merge(String[] info) {
		// Arrays.toString gives the form [a, b].
		return info == null ? "null" : Arrays.toString(info);
	}
}
