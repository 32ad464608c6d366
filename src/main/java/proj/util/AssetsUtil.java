/*
 * Lists and copies files packed in the APK assets, logging each copy through the Logger given to
 * setLogger when one is set.
 */
package proj.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import proj.debug.Logger;

/**
 * 读取和拷贝APK中的assets
 */
public class AssetsUtil {
	private static Logger logger = null;

	public static void setLogger(Logger l) {
		logger = l;
	}

	/**
	 * dir 下所有文件的asset路径(递归)
	 */
	public static List<String> listFiles(AssetManager assets, String dir) throws IOException {
		// A path with no children counts as a file, so an empty folder or a missing path is
		// returned as itself; a folder a holding x.png and sub/y.png gives a/x.png and
		// a/sub/y.png.
		List<String> files = new ArrayList<String>();
		String[] names = assets.list(dir);
		if (names == null || names.length == 0) {
			files.add(dir);
			return files;
		}
		for (String name : names) {
			files.addAll(listFiles(assets, dir + "/" + name));
		}
		return files;
	}

	public static void copyFile(AssetManager assets, String path, File target) throws IOException {
		// Parent folders are made first; both streams close even when the copy fails, and the log
		// line is written only after it succeeds.
		target.getParentFile().mkdirs();
		try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
			Util.copy(in, out);
		}
		if (logger != null) {
			logger.debug("copy asset " + path + " to " + target);
		}
	}
}
