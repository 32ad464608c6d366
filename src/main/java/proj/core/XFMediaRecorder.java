/*
 * Records microphone audio to a new AMR-NB file under ThirdConstDefine.soundPath and plays
 * recordings back, holding at most one recorder and one player in static fields. Every public
 * method is synchronized on the class, and each start first stops and releases any previous
 * recorder or player. The path of the last recording that started is kept, so playRecord can
 * replay it when no path is given.
 */
package proj.core;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import proj.unions.third.ThirdConstDefine;

/**
 * 游戏语音: 从麦克风录音到 ThirdConstDefine.soundPath 下的文件, 播放录音
 */
public class XFMediaRecorder
{
	private static final String TAG = "XFMediaRecorder";

	private static MediaRecorder recorder = null;
	private static MediaPlayer player = null;
	/**
	 * Empty until a recording has started; while it is empty, playRecord with no path returns
	 * without playing.
	 */
	private static String lastRecord = "";

	public static synchronized void startRecord(int type)
	{
		stopRecord(type);
		File dir = new File(ThirdConstDefine.soundPath);
		// The millisecond timestamp in the name keeps successive recordings in separate files.
		File file = new File(dir, "record_" + System.currentTimeMillis() + ".amr");
		try
		{
			dir.mkdirs();
			file.createNewFile();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
			// Set only after start() succeeds, so a failed start leaves the previous path in
			// place.
			lastRecord = file.getPath();
		}
		catch (IOException | RuntimeException e)
		{
			Log.w(TAG, "start record failed:" + e);
			// On failure, the half-built recorder is released and the empty file is removed.
			release();
			file.delete();
		}
	}

	public static synchronized void stopRecord(int type)
	{
		if (recorder == null)
		{
			return;
		}
		try
		{
			// stop() may throw a RuntimeException; it is logged, and release still runs below.
			recorder.stop();
		}
		catch (RuntimeException e)
		{
			Log.w(TAG, "stop record failed:" + e);
		}
		release();
	}

	private static void release()
	{
		if (recorder != null)
		{
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 播放录音, path 为空时播放最近一次录音
	 */
	public static synchronized void playRecord(String path)
	{
		stopPlayRecord(0);
		// A null or empty path falls back to the last recording.
		String file = (path == null || path.isEmpty()) ? lastRecord : path;
		if (file.isEmpty())
		{
			return;
		}
		try
		{
			player = new MediaPlayer();
			player.setDataSource(file);
			player.prepare();
			player.start();
		}
		catch (IOException | RuntimeException e)
		{
			Log.w(TAG, "play " + file + " failed:" + e);
			stopPlayRecord(0);
		}
	}

	public static synchronized void stopPlayRecord(int type)
	{
		if (player != null)
		{
			try
			{
				// Errors from stop() are logged, and the player is still released and cleared.
				player.stop();
			}
			catch (RuntimeException e)
			{
				Log.w(TAG, "stop play failed:" + e);
			}
			player.release();
			player = null;
		}
	}
}
