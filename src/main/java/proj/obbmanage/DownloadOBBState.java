/*
 * Downloads the OBB file to OBBManage's path on a worker thread started for message 5013, then
 * checks the result against the size CheckOBBState fetched. If the locally saved version matches
 * the server version, a partial file is resumed with an HTTP Range request. Otherwise the file is
 * deleted, the new version is recorded, and the file is fetched whole. Both paths update
 * ResUpdateView's progress bar and speed text, while a helper thread flags once a second that the
 * speed should be recomputed. Success sends 5014, and each failure status maps to an error dialog.
 */
package proj.obbmanage;

import android.app.Activity;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import proj.entry.Constant;
import proj.syjt.ResUpdateView;
import proj.unions.general.L;
import proj.unions.kakao.KK;
import proj.unions.third.ThirdConstDefine;
import proj.util.I18n;

public class DownloadOBBState implements Runnable, Constant {

	private Activity mActivity = null;
	private Handler srcHandler = null;

	public DownloadOBBState(Activity tpActivity, Handler tpHandler) {
		mActivity = tpActivity;
		srcHandler = tpHandler;
		lastSpeed = 0;
		chunkSize = 0;
		isChange = false;
		isEndTimer = false;
	}

	@Override
	public void run() {
		ResUpdateView.noticeString = "download file:OBB";
		ResUpdateView.setState(ResUpdateView.STATE_RUN);
		// download
		int ret = -1;
		if (isNeedBreakpointContinuingly())
			ret = downloadForBreakpointContinuingly();
		else
			ret = download();
		// isEndTimer is set on both branches, so the speed timer thread leaves its loop whether or
		// not the download succeeded.
		if (ret == DOWNLOAD_STATUS_SUCCESSFUL) {
			isEndTimer = true;
			String obbFilePath = OBBManage.getInstance().getOBBFileAbsolutePath();
			// A finished transfer still counts as failed unless the file length equals the size
			// from the metadata, so a short stream ends in the error dialog.
			if (!CheckOBBState.isExistAboutMainFile(new File(obbFilePath),
					CheckOBBState.fileLength)) {
				OBBManage.getInstance().buildDialogAboutError("Download is wrong, please restart the App!");
			} else {
				ResUpdateView.setState(ResUpdateView.STATE_READY);
				srcHandler.sendEmptyMessage(5014);
			}
		} else {
			isEndTimer = true;
			if (ret == DOWNLOAD_STATUS_NONE) {
				L.d("I don't know!!");
				OBBManage.getInstance().buildDialogAboutError(
						I18n.c("confirm_dialog_content_failed_network"));
			} else if (ret == DOWNLOAD_STATUS_FAILURE_IO) {
				// 写文件错误
				L.d("DOWNLOAD_STATUS_FAILURE_IO");
				OBBManage.getInstance().buildDialogAboutError(
						I18n.c("confirm_dialog_content_failed_io"));
			} else if (ret == DOWNLOAD_STATUS_FAILURE_NET) {
				// 网络错误
				L.d("DOWNLOAD_STATUS_FAILURE_NET");
				OBBManage.getInstance().buildDialogAboutError(
						I18n.c("confirm_dialog_content_failed_network"));
			}
		}
	}

	public static final int DOWNLOAD_STATUS_NONE = 0;
	public static final int DOWNLOAD_STATUS_SUCCESSFUL = 1;
	public static final int DOWNLOAD_STATUS_FAILURE_IO = -1;
	public static final int DOWNLOAD_STATUS_FAILURE_NET = -2;

	/**
	 * Last computed speed in KB/s, which stays on screen until the timer next sets isChange.
	 */
	private long lastSpeed = 0;
	/**
	 * Bytes read since the last speed update.
	 */
	private long chunkSize = 0;
	/**
	 * Declared volatile because the timer thread writes these flags and the download thread reads
	 * them.
	 */
	private volatile boolean isChange = false;
	private volatile boolean isEndTimer = false;
	
	/**
	 * 开启线程，每隔1秒更新1次网速
	 */
	private void startTimer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sets isChange once a second until run() sets isEndTimer. The download loop
					// clears the flag after each speed calculation, so each reading covers about
					// one second of bytes.
					while (!isEndTimer) {
						isChange = true;
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private int download() {
		startTimer();
		int ret = DOWNLOAD_STATUS_NONE;
		try {
			String downloadUrl = ThirdConstDefine.OBBUrl;
			String downloadFilePath = OBBManage.getInstance().getOBBFileAbsolutePath();// 所存放路径
			HttpGet getMethod = new HttpGet(downloadUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(getMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				long lFileSize = response.getEntity().getContentLength();
				InputStream is = response.getEntity().getContent();
				File tpFile = new File(downloadFilePath);
				if (tpFile.exists()) {
					tpFile.delete();
				}
				if (!tpFile.getParentFile().exists()) {
					tpFile.getParentFile().mkdirs();
				}

				tpFile.createNewFile();
				// The version is recorded before any data is written, so an interrupted download
				// leaves a partial file tagged with the current version and the next start resumes
				// it.
				KK.getInstance().writeLocalFile("obbVersion",
						CheckOBBState.fileVersion);
				FileOutputStream fos = new FileOutputStream(tpFile);
				byte[] buffer = new byte[2048];
				int offset = 0;
				int cur_Size = 0;
				while (true) {
					offset = is.read(buffer);
					cur_Size += offset;
					chunkSize += offset;
					// Progress fills only half the bar: 25 MB of 50 MB gives 0.5 * 100 / 2 = 25.
					ResUpdateView.loadBarCount = (int) (((float) cur_Size / lFileSize) * 100 / 2);
					
					if (isChange) {
						isChange = false;
						// chunkSize counts the bytes read since the last flag, so 512,000 bytes
						// over one second shows 500 KB/s.
						lastSpeed = chunkSize / 1024;
						chunkSize = 0;
					}
					
					ResUpdateView.updateBarString = I18n.c(
							"progress_dialog_content_download", cur_Size / 1024 / 1024 + "MB",
							lFileSize / 1024 / 1024 + "MB", lastSpeed + "KB/s");

					// Reads of 0 or -1 bytes write nothing, and the loop exits only when read
					// signals end of stream with -1.
					if (offset > 0) {
						fos.write(buffer, 0, offset);
					}
					fos.flush();
					
					if (offset == -1) {
						fos.close();
						ret = DOWNLOAD_STATUS_SUCCESSFUL;

						break;
					}
				}
			} else {
				ret = DOWNLOAD_STATUS_NONE;
			}
		} catch (ClientProtocolException e) {
			L.d("download:" + e.getMessage());
			ret = DOWNLOAD_STATUS_FAILURE_NET;
		} catch (IOException e) {
			L.d("download:" + e.getMessage());
			ret = DOWNLOAD_STATUS_FAILURE_IO;
		}
		return ret;
	}

	/**
	 * 断点续传
	 */
	private int downloadForBreakpointContinuingly() {
		startTimer();
		int ret = DOWNLOAD_STATUS_NONE;
		String downloadUrl = ThirdConstDefine.OBBUrl;
		String savedFilePath = OBBManage.getInstance().getOBBFileAbsolutePath();
		// Resumes from the length of the partial file that CheckOBBState.isExistAboutMainFile
		// recorded.
		long nPos = CheckOBBState.fileCurLength;

		URL oURL = null;
		HttpURLConnection httpConnection = null;
		InputStream input = null;
		long lFileSize = CheckOBBState.fileLength;

		try {
			oURL = new URL(downloadUrl);
			try {
				// 打开连接
				httpConnection = (HttpURLConnection) oURL.openConnection();
				httpConnection.setRequestProperty("User-Agent", "NetFox");
				// 设置断点续传的开始位置
				httpConnection.setRequestProperty("Range", "bytes=" + nPos + "-"
						+ CheckOBBState.fileLength);
				// 获得输入流
				input = httpConnection.getInputStream();
				// A server that ignores the range sends the whole file, which is then written from the start.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
					nPos = 0;
				lFileSize = CheckOBBState.fileLength;
				
			} catch (IOException ioEx) {
				L.d("download2:" + ioEx.getMessage());
				ret = DOWNLOAD_STATUS_FAILURE_IO;
				return ret;
			}
		} catch (MalformedURLException moURLEx) {
			L.d("download2:" + moURLEx.getMessage());
			ret = DOWNLOAD_STATUS_NONE;
			return ret;
		}
		try {
			RandomAccessFile oSavedFile = new RandomAccessFile(savedFilePath,
					"rw");
			// Writing starts at nPos and leaves earlier bytes untouched. After a full 200 response
			// nPos is 0, so the whole file is rewritten in place.
			oSavedFile.seek(nPos);

			byte[] b = new byte[2048];
			int nRead;
			// Counting starts at the resumed offset, so the progress bar and MB text describe the
			// whole file rather than only this request.
			int cur_Size = (int) nPos;

			while ((nRead = input.read(b, 0, 2048)) > 0) {
				cur_Size += nRead;
				chunkSize += nRead;
				ResUpdateView.loadBarCount = (int) (((float) cur_Size / lFileSize) * 100 / 2);
				if (isChange) {
					isChange = false;
					lastSpeed = chunkSize / 1024;
					chunkSize = 0;
				}

				ResUpdateView.updateBarString = I18n.c(
						"progress_dialog_content_download", cur_Size / 1024 / 1024 + "MB",
						lFileSize / 1024 / 1024 + "MB", lastSpeed + "KB/s");

				oSavedFile.write(b, 0, nRead);
			}
			oSavedFile.close();
			input.close();
			ret = DOWNLOAD_STATUS_SUCCESSFUL;
			return ret;
		} catch (IOException ioEx) {
			L.d("download2:" + ioEx.getMessage());
			ret = DOWNLOAD_STATUS_FAILURE_IO;
			return ret;
		}
	}

	/**
	 * A resume is tried only when the version saved by an earlier download equals the version just
	 * fetched; a changed version forces a full download.
	 */
	private boolean isNeedBreakpointContinuingly() {
		String obbVersion = KK.getInstance().readLocalFile("obbVersion");
		return obbVersion.equals(CheckOBBState.fileVersion);
	}
}
