/*
 * Downloads a URL into target by way of target.tmp, resuming from the temp file's length with a
 * Range header and making up to RETRY_TIMES attempts in total. The old target is deleted and the
 * temp file renamed only after a complete fetch, so target never holds a partial file. Each
 * instance registers with DownloadChecker while it downloads so that finishAll can stop it, and
 * stop() makes the read loop throw and ends the retries.
 */
package proj.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import proj.debug.Logger;

/**
 * 断点续传下载: 未完成的文件保存为 name.tmp, 再次下载时用Range从断点继续, 失败时重试
 */
public class RetryBrokenHttpConnector
{
	public interface Listener
	{
		void onProgress(DownloadEntity entity);
	}

	private static final int RETRY_TIMES = 3;
	private static Logger logger = null;

	private final DownloadEntity entity = new DownloadEntity();
	/**
	 * Read by the download thread in the read loop and the retry check, and written by stop() from
	 * another thread.
	 */
	private volatile boolean stopped = false;

	public static void setLogger(Logger l)
	{
		logger = l;
	}

	public void stop()
	{
		stopped = true;
	}

	/**
	 * 下载url到target, 完成后才出现target
	 */
	public void download(String url, File target, Listener listener) throws IOException
	{
		File tmp = new File(target.getPath() + ".tmp");
		// Removed in the finally block, so success, failure and stop all unregister.
		DownloadChecker.add(this);
		try
		{
			// Attempts are numbered from 1; with RETRY_TIMES at 3, the third failure is rethrown.
			for (int i = 1;; i++)
			{
				try
				{
					fetch(url, tmp, listener);
					break;
				}
				catch (IOException e)
				{
					if (logger != null)
					{
						logger.warn("download " + url + " try " + i + " failed:" + e);
					}
					// A stopped download is not retried.
					if (stopped || i >= RETRY_TIMES)
					{
						throw e;
					}
				}
			}
			target.delete();
			if (!tmp.renameTo(target))
			{
				throw new IOException("cannot rename " + tmp);
			}
		}
		finally
		{
			DownloadChecker.remove(this);
		}
	}

	private void fetch(String url, File tmp, Listener listener) throws IOException
	{
		// The length of an existing tmp file, or 0 when there is none, is the resume offset, so
		// each retry continues from what earlier attempts wrote.
		long start = tmp.length();
		HttpGet get = new HttpGet(url);
		if (start > 0)
		{
			get.addHeader("Range", "bytes=" + start + "-");
		}
		HttpResponse response = new DefaultHttpClient().execute(get);
		int code = response.getStatusLine().getStatusCode();
		if (code == 416 && start > 0)
		{
			// 断点已在文件末尾: 上次下载完成但没有改名
			return;
		}
		if (code == 200)
		{
			// A 200 means the server ignored the range, so the file is rewritten from the start
			// because the append flag becomes false.
			start = 0;
		}
		else if (code != 206)
		{
			throw new IOException("HTTP " + code + " for " + url);
		}
		HttpEntity body = response.getEntity();
		// Full size is offset plus remaining length: resuming at 1000 with 4000 bytes left gives
		// 5000. An unknown length of -1 gives the offset minus 1.
		entity.start(start, start + body.getContentLength());
		try (InputStream in = body.getContent(); OutputStream out = new FileOutputStream(tmp, start > 0))
		{
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				// Checked after each read, so a stop takes effect once the next buffer arrives.
				if (stopped)
				{
					throw new InterruptedIOException("download stopped");
				}
				out.write(buffer, 0, n);
				entity.add(n);
				// Called on the download thread after every buffer written.
				listener.onProgress(entity);
			}
		}
	}
}
