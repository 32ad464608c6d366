/*
 * Unpacks a zip file under a folder entry by entry, reporting progress through a new UnzipChecker
 * and checking before each entry whether finishAll has stopped it. The finally block calls done
 * even when unpacking fails, so a done message is sent either way; the log line follows only
 * success.
 */
package proj.util;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import proj.debug.Logger;

/**
 * 解压zip文件
 */
public class ZipUtil {
	private static Logger logger = null;
	private static Application application = null;

	public static void setLogger(Logger l) {
		logger = l;
	}

	public static void setApplication(Application app) {
		application = app;
	}

	/**
	 * 解压zip到dest目录, 进度交给UnzipChecker; 不是zip文件时抛出ZipException
	 */
	public static void unzip(File zip, File dest) throws IOException {
		UnzipChecker checker = new UnzipChecker();
		try (ZipFile zipFile = new ZipFile(zip)) {
			// Each entry's canonical path must start with this base plus a separator, so ../x, or
			// a sibling folder such as dest2, is rejected.
			String base = dest.getCanonicalPath() + File.separator;
			int total = zipFile.size();
			int done = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				// The stop is checked between entries, so a file already being written is finished
				// first.
				if (checker.isStopped()) {
					throw new InterruptedIOException("unzip stopped");
				}
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName());
				if (!target.getCanonicalPath().startsWith(base)) {
					throw new IOException("entry outside target:" + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
						Util.copy(in, out);
					}
				}
				// Folders count as entries too: three entries report 1/3, 2/3 and 3/3.
				checker.progress(++done, total);
			}
		} finally {
			checker.done(zip.getName());
		}
		if (logger != null) {
			logger.debug("unzip " + zip + " to " + dest);
		}
	}
}
