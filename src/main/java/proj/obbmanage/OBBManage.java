/*
 * Holds the singleton that works out the OBB path and drives the OBB check and download through
 * the caller's Handler. onInit must run first: it stores the Activity and Handler, builds the
 * path, and sends 5012. handleMessage starts CheckOBBState for 5012 and DownloadOBBState for 5013,
 * and forwards 5014 as message 6. Errors from either worker reach the user through
 * buildDialogAboutError on the UI thread.
 */
package proj.obbmanage;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import proj.entry.Constant;
import proj.ui.ConfirmDialog;
import proj.unions.general.L;
import proj.unions.kakao.KK;
import proj.util.I18n;

public class OBBManage implements Constant {

	private static OBBManage mOBBManage = null;
	private Activity mActivity = null;
	private Handler srcHandler = null;

	private String OBB_PATH = "";
	private String OBB_FILE_PATH = "";

	private static final String EXP_PATH = "/Android/obb/";

	/**
	 * Created on first call; mActivity and srcHandler stay null until onInit runs.
	 */
	public static OBBManage getInstance() {
		if (mOBBManage == null)
			mOBBManage = new OBBManage();
		return mOBBManage;
	}

	public void onInit(Activity tpActivity, Handler tpHandler) {
		mActivity = tpActivity;
		srcHandler = tpHandler;
		// 初始化OBBPath
		setOBBAbsolutePath();

		// 检测是否需要下载OBB资源
		srcHandler.sendEmptyMessage(5012);
	}

	public String getOBBDirAbsolutePath() {
		return OBB_PATH;
	}

	public String getOBBFileAbsolutePath() {
		return OBB_FILE_PATH;
	}

	private void setOBBAbsolutePath() {
		File OBBPath = null;
		String SD_CARD_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String packageName = mActivity.getPackageName();
		String appCode = getGameVersionCode() + ".";
		// Builds main.<versionCode>.<package>.obb under <external storage>/Android/obb/<package>/,
		// for example main.12.com.example.game.obb for version code 12.
		String mainExpFile = "main." + appCode + packageName + ".obb";
		OBB_PATH = SD_CARD_PATH + EXP_PATH + packageName + "/";
		OBBPath = new File(OBB_PATH);
		if (!OBBPath.exists()) {
			KK.createFile(OBBPath);
		}
		// Checks again after the create attempt; a failure is only logged, and the file path is
		// still set.
		if (!OBBPath.exists()) {
			L.d("fuck! OBBPath had created is error!!");
		} else {
			L.d("haha! OBBPath had created is successful!!");
		}
		OBB_FILE_PATH = OBB_PATH + mainExpFile;
	}

	private void copyOBB() {
		File tpFile = new File(OBB_FILE_PATH);
		KK.copyFileFromAssets(mActivity, "obb", tpFile);
	}

	private int getGameVersionCode() {
		int versionCode;
		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback used when the package lookup throws.
			versionCode = 11001;
		}
		return versionCode;
	}

	public void buildDialogAboutError(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ConfirmDialog tpConfirmDialog = new ConfirmDialog(mActivity) {
					@Override
					public boolean onClickPositive() {
						// Confirming the error releases game resources through KK.
						KK.getInstance().releaseGameRes();
						return true;
					}

					@Override
					public boolean onClickNegative() {
						return true;
					}
				};

				tpConfirmDialog
						.setPositiveString(I18n
								.c("confirm_dialog_positive"));
				tpConfirmDialog.setTitle(I18n
						.c("confirm_dialog_title_failed"));
				tpConfirmDialog.setMessage(msg);
				// Not cancelable, so the dialog closes only through its buttons.
				tpConfirmDialog.setCancelable(false);
				tpConfirmDialog.show();
			}
		});
	}

	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 5012: {
			CheckOBBState tpState = new CheckOBBState(mActivity, srcHandler);
			new Thread(tpState).start();
		}
			break;
		case 5013: {
			DownloadOBBState tpState = new DownloadOBBState(mActivity, srcHandler);
			new Thread(tpState).start();
		}
			break;
		case 5014: {
			// A finished download is reported with the same message 6 that CheckOBBState sends
			// when a valid file already exists.
			srcHandler.sendEmptyMessage(6);
		}
			break;
		default:
			break;
		}
	}

}
