/*
 * Decides whether the OBB file must be downloaded, running on a worker thread that OBBManage
 * starts on message 5012. It first fetches JSON metadata giving the download URL, the expected
 * size and the version, and stores them in shared static fields that DownloadOBBState reads later.
 * If a file of exactly the expected size already exists at the OBB path, it sends message 6.
 * Otherwise it sends 5013 to start a download when storage has room, or shows an error dialog when
 * it does not.
 */
package proj.obbmanage;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import proj.entry.Constant;
import proj.syjt.ResUpdateView;
import proj.unions.general.L;
import proj.unions.third.ThirdConstDefine;
import proj.util.I18n;

public class CheckOBBState implements Runnable, Constant {
	
	private Activity mActivity = null;
	private Handler srcHandler = null;

	/**
	 * Set from the server's reported size and -1 until metadata is fetched, so a size comparison
	 * cannot match before then.
	 */
	public static long fileLength = -1;// 主文件实际大小
	/**
	 * Updated by isExistAboutMainFile; DownloadOBBState resumes writing from this byte offset.
	 */
	public static long fileCurLength = 0;// 主文件已下载字节数
	public static String fileVersion = "";

	public CheckOBBState(Activity tpActivity, Handler tpHandler) {
		mActivity = tpActivity;
		srcHandler = tpHandler;
	}

	@Override
	public void run() {
		if (!getOBBInfo()) {
			OBBManage.getInstance().buildDialogAboutError("An error occurred oob information!");
		} else {
			String obbFilePath = OBBManage.getInstance().getOBBFileAbsolutePath();
			ResUpdateView.noticeString = "正在检测OBB资源...";
			ResUpdateView.updateBarString = "";

			if (isExistAboutMainFile(new File(obbFilePath), fileLength)) {
				srcHandler.sendEmptyMessage(6);
			} else {
				if (isCheckSDCardSpace()) {
					srcHandler.sendEmptyMessage(5013);
				} else {
					OBBManage.getInstance().buildDialogAboutError(
							I18n.c("confirm_dialog_content_failed_io_insufficient"));
				}
			}
		}
	}

	/**
	 * 获取游戏资源的基本信息
	 */
	private boolean getOBBInfo() {
		boolean isSuccess = true;
		HttpGet getMethod = new HttpGet(ThirdConstDefine.OBBInfoUrl);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(getMethod);
			String obbInfo = EntityUtils.toString(response.getEntity(), "utf-8");
			
			// Strips a leading UTF-8 byte-order mark, which JSONObject would otherwise reject.
			if(obbInfo != null && obbInfo.startsWith("\ufeff")){  
	            obbInfo = obbInfo.substring(1);  
	        }  
			
			JSONObject object = new JSONObject(obbInfo);
			// A missing key throws JSONException, which is caught below so the method returns
			// false.
			ThirdConstDefine.OBBUrl = object.getString("obbResPath");
			fileLength = object.getLong("obbResSize");
			fileVersion = object.getString("obbVersion");
			
			L.d("fileLength:" + fileLength);
			L.d("fileVersion:" + fileVersion);
		} catch (ClientProtocolException e) {
			isSuccess = false;
			e.printStackTrace();
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	/**
	 * 检测主文件是否存在 并判定文件的合法性
	 */
	public static boolean isExistAboutMainFile(File file, long fileSize) {
		boolean isExist = false;

		// Only an exact size match counts, and a partial file leaves its length here for resuming.
		// For example, 40,000,000 bytes against an expected 50,000,000 returns false and sets
		// fileCurLength to 40,000,000.
		if (file.exists()) {
			fileCurLength = file.length();
			if (fileCurLength == fileSize) {
				isExist = true;
			}
		}

		return isExist;
	}

	private boolean isCheckSDCardSpace() {
		File file = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(file.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		long SDCardRemainSize = blockSize * availableBlocks;

		// Requires 10 MB (10,485,760 bytes) to spare beyond the OBB size, so a 100 MB file needs
		// more than 110 MB free.
		return (SDCardRemainSize > fileLength + 10 * 1024 * 1024);
	}
}
