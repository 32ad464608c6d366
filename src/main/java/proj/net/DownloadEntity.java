/*
 * Progress of one download. start() resets it at the resume offset, and add() counts bytes as they
 * arrive.
 */
package proj.net;

import java.util.Locale;

/**
 * 一次下载的进度: 总大小, 已下载大小和速度
 */
public class DownloadEntity
{
	private long fullSize;
	private long downloadedSize;
	/**
	 * The resume point, so that speed counts only the bytes fetched in this session.
	 */
	private long startSize;
	private long startTime;

	/**
	 * 从 downloaded 字节处开始(断点续传)
	 */
	public void start(long downloaded, long full)
	{
		downloadedSize = downloaded;
		startSize = downloaded;
		fullSize = full;
		startTime = System.currentTimeMillis();
	}

	public void add(long bytes)
	{
		downloadedSize += bytes;
	}

	public long getFullSize()
	{
		return fullSize;
	}

	public long getDownloadedSize()
	{
		return downloadedSize;
	}

	public String getFullSizeString()
	{
		return toSizeString(fullSize);
	}

	public String getDownloadedSizeString()
	{
		return toSizeString(downloadedSize);
	}

	public String getDownloadSpeedString()
	{
		// At least 1 ms, so a call right after start() does not divide by zero.
		long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
		// 512000 bytes in 2000 ms gives 512000 * 1000 / 1024 / 2000 = 250KB/s, using integer
		// division.
		return (downloadedSize - startSize) * 1000 / 1024 / elapsed + "KB/s";
	}

	private static String toSizeString(long size)
	{
		// 3145728 bytes shows as 3.00MB.
		return String.format(Locale.US, "%.2fMB", size / 1048576.0);
	}
}
