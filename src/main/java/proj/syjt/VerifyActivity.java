/*
 * Runs the startup checks and the update flow as a message-driven state machine on the main
 * thread. onCreate gives the shared logger to the helper classes, reads the union and inner ids
 * into GameActivity, and posts message 1. Each handler maps a message code to one of three
 * actions: entering a new state through StateManager, showing a dialog whose id equals the code,
 * or forwarding the message to the current state. The handler field is replaced in stages:
 * APPHandler first, OBBHandler after code 501, RESHandler after code 6. A code therefore means
 * something only to the handler that is current when it arrives. The lifecycle callbacks pass
 * pause, resume and exit on to StateManager.
 */
package proj.syjt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.ArrayList;

import proj.core.GameApplication;
import proj.core.StateManager;
import proj.debug.Logger;
import proj.entry.AssetsHelper;
import proj.entry.CheckAPKVersionState;
import proj.entry.CheckFilesState;
import proj.entry.CheckNetworkState;
import proj.entry.CheckRESVersionState;
import proj.entry.CheckStoreDiskState;
import proj.entry.ClearSiteState;
import proj.entry.Constant;
import proj.entry.CopyAssetsState;
import proj.entry.DecompressRESState;
import proj.entry.DownloadAPKState;
import proj.entry.DownloadRESState;
import proj.entry.GameState;
import proj.entry.InstallAPKState;
import proj.entry.LibraryHelper;
import proj.entry.ResouceEntity;
import proj.entry.ResourceVersionHelper;
import proj.entry.WaitingHelper;
import proj.net.HttpConnector;
import proj.net.MultiThreadRetryBrokenHttpConnector;
import proj.net.NetworkMonitor;
import proj.net.RetryBrokenHttpConnector;
import proj.obbmanage.OBBManage;
import proj.unions.AbsThird;
import proj.unions.ThirdMrg;
import proj.unions.kakao.KK;
import proj.util.AssetsUtil;
import proj.util.Resources;
import proj.util.UnzipChecker;
import proj.util.Util;
import proj.xml.PullUpdateService;
import proj.xml.UpdateElement;

/**
 * 资源更新Activity <br>
 */
public class VerifyActivity extends Activity implements Constant {
	/**
	 * Set in onCreate and returned by getInstance, so it holds the most recently created instance
	 * and is null before the first onCreate.
	 */
	private static VerifyActivity mActivity = null;
	private Bundle bundle;
	/**
	 * Only message 0 sets this to true. onDestroy calls StateManager.exit only when it is true, so
	 * code -1 closes the activity without exiting the state machine.
	 */
	private boolean needExit;
	private Logger logger;
	/**
	 * Each state constructor receives the value this field holds at construction time. States
	 * entered before a handler swap keep the older handler.
	 */
	public Handler handler;

	// 应用程序运行信息，自定义Application类
	private GameApplication application;

	public static VerifyActivity getInstance() {
		return mActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 初始化游戏应用信息
		application = (GameApplication) getApplication();
		logger = application.getLogger();
		needExit = false;

		logger.debug("create");
		logger.debug("SDcard:" + Util.getSdCardPath());

		// The logger is fetched before super.onCreate because the debug lines above already use
		// it.
		super.onCreate(savedInstanceState);
		//使游戏横屏
		KK.getInstance().setCurActivity(this);
		KK.getInstance().setScreenOrientationLandscape(this);
		VerifyActivity.mActivity = this;
		// 获取intent对象的数据
		bundle = getIntent().getExtras();
		// These managers are set before ResUpdateView is constructed on the next line.
		Resources.setAssetManager(getAssets());
		Resources.setResourceManager(getResources());
		// 设置内容显示视图
		setContentView(new ResUpdateView(this, logger));
		// 创建handler
		handler = new APPHandler();
		StateManager.setLogger(logger);
		HttpConnector.setLogger(logger);
		RetryBrokenHttpConnector.setLogger(logger);
		MultiThreadRetryBrokenHttpConnector.setLogger(logger);
		ResourceVersionHelper.setLogger(logger);
		LibraryHelper.setLogger(logger);
		AssetsHelper.setLogger(logger);
		WaitingHelper.setContext(this);
		UnzipChecker.setLogger(logger);
		AssetsUtil.setLogger(logger);
		PullUpdateService.setLogger(logger);
		GameActivity.unionId_Str = application.getString("UNION_ID");
		String innerId_Str = application.getString("inner_id");
		// If the id text does not parse, the exception is only printed. GameActivity.unionId and
		// innerId then keep whatever values they already held.
		try {
			GameActivity.unionId = Integer.parseInt(GameActivity.unionId_Str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			GameActivity.innerId = Integer.parseInt(innerId_Str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 发送检测网络消息
		handler.sendEmptyMessage(1);
		logger.debug(application.getDir(application.getString("LIBRARY_DIR"),
				Context.MODE_PRIVATE).getPath());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is checked. If ThirdMrg.onExit returns true, super is
		// skipped and the default back handling, which would finish the activity, does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (ThirdMrg.getInstance().onExit(this))
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Bundle getBundle() {
		return bundle;
	}

	@Override
	protected void onPause() {
		// StateManager is paused before super.onPause and resumed after super.onResume.
		StateManager.getInstance().pause();
		logger.debug("pause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StateManager.getInstance().resume();
		logger.debug("resume");
	}

	@Override
	protected void onDestroy() {
		if (needExit) {
			StateManager.getInstance().exit();
		}
		// Unregistering here removes the NetworkMonitor registration for this activity on every
		// destroy, whether or not needExit is set.
		NetworkMonitor.getInstance().unregister(this);
		logger.debug("destroy");
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// StateManager gets the first chance to build the dialog. For example, message 21 calls
		// showDialog(21), which reaches this method, and super is used only when StateManager
		// returns null.
		Dialog dialog = StateManager.getInstance().showDialog(id);
		if (dialog == null)
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	/**
	 * 游戏应用handler
	 */
	private class APPHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 5 each enter a state in the verify sequence. Codes 4 and 5 carry their
			// arguments in the message bundle.
			switch (msg.what) {
			// ************************************* 验证过程阶段 *************************************
			case 1:
				// 检测网络是否可用
				StateManager.getInstance().entry(new CheckNetworkState(VerifyActivity.this, handler, logger));
				break;
			case 2:
				// 检测内存空间是否足够
				StateManager.getInstance().entry(new CheckStoreDiskState(VerifyActivity.this, handler, logger));
				break;
			case 3:
				// 检测APK版本
				StateManager.getInstance().entry(new CheckAPKVersionState(VerifyActivity.this, handler, logger));
				break;
			case 4:
				// 下载APK
				String url = msg.getData().getString("url");
				// Bundle.getInt returns 0 when the key is absent.
				int apk_download_version = msg.getData().getInt("apk_download_version");
				StateManager.getInstance()
						.entry(new DownloadAPKState(VerifyActivity.this, apk_download_version, url, handler, logger));
				break;
			case 5:
				// 安装APK
				String apk_path = msg.getData().getString("apk_path");
				StateManager.getInstance().entry(new InstallAPKState(VerifyActivity.this, apk_path, handler, logger));
				break;
			// ***************************************************************************************
			// *************************************** 异常阶段 **************************************
			case -2:
			case 11:
			case 21:
			case 31:
			case 32:
			case 33:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 51:
			case 1001:
			case 1004:
			case 1005:
				showDialog(msg.what);
				break;
			// ***************************************************************************************
			// ***************************** 交由当前状态处理的消息 *****************************
			case 1002:
			case 1003:
			case 1006:
				StateManager.getInstance().handle(msg);
				break;
			// ***************************************************************************************
			// ************************************ 功能结束阶段 ************************************
			case -1:
				needExit = false;
				VerifyActivity.this.finish();
				break;
			case 0:
				needExit = true;
				VerifyActivity.this.finish();
				// Calling onDestroy directly runs StateManager.exit and the NetworkMonitor
				// unregister before application.exit.
				onDestroy();
				application.exit();
				break;
			// **************************************************************************************
			// ************************************* xml配置阶段 *************************************
			case 100:
				//拷贝asset对象
				StateManager.getInstance()
						.entry(new CopyAssetsState(VerifyActivity.this, bundle, handler, logger));
				break;
			case 501:
				// 切换到OBB校验handler
				handler = new OBBHandler();
				handler.sendEmptyMessage(5011);
				break;

			default:
				logger.warn("APPHandler receive Unknow msg:" + msg.what);
				break;
			}
		}
	}

	private class OBBHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5011:
				// OBBManage receives this handler, so its replies come back here. Every code other
				// than 5011 and 6 falls through to OBBManage.handleMessage.
				OBBManage.getInstance().onInit(VerifyActivity.mActivity, this);
				break;
			case 6:
				// OBB校验完成，切换到资源handler
				handler = new RESHandler();
				// NetworkMonitor and UnzipChecker post to the handler they are given, so they are
				// pointed at the resource handler before the check in code 7 starts.
				NetworkMonitor.setHandler(handler);
				UnzipChecker.setHandler(handler);
				handler.sendEmptyMessage(7);
				break;
			default:
				OBBManage.getInstance().handleMessage(msg);
				break;
			}
		}
	}

	private class RESHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				// 检测资源文件
				StateManager.getInstance().entry(new CheckRESVersionState(
							VerifyActivity.this, handler, logger));
				break;
			case 8:
				// DownloadRESState receives the UpdateElement that the sender serialized under
				// update_element.
				UpdateElement update = (UpdateElement) msg.getData()
						.getSerializable("update_element");
				StateManager.getInstance().entry(new DownloadRESState(
								VerifyActivity.this, update,
								handler, logger));
				break;
			case 9:
				@SuppressWarnings("unchecked")
				ArrayList<ResouceEntity> file_list = (ArrayList<ResouceEntity>) msg
						.getData().getSerializable("resource_array_list");
				// Both versions default to 0 if the sender omits them, and they are passed to
				// DecompressRESState together with the file list.
				int resource_download_version = msg.getData().getInt(
						"resource_download_version");
				int library_download_version = msg.getData().getInt(
						"library_download_version");
				StateManager.getInstance()
						.entry(new DecompressRESState(VerifyActivity.this, library_download_version, resource_download_version, file_list, handler, logger));
				break;
			// These are resource-stage codes and share dialog ids with onCreateDialog, as in
			// APPHandler.
			case -2:
			case 71:
			case 72:
			case 73:
			case 81:
			case 83:
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
			case 91:
			case 92:
			case 95:
			case 96:
			case 97:
				showDialog(msg.what);
				break;
			case 82:
			case 93:
			case 94:
				StateManager.getInstance().handle(msg);
				break;
			case -1:
				needExit = false;
				VerifyActivity.this.finish();
				break;
			case 0:
				needExit = true;
				VerifyActivity.this.finish();
				onDestroy();
				application.exit();
				break;
			case 102:
				// The third-party login runs against the current GameActivity instance, not
				// against this activity.
				AbsThird third = ThirdMrg.getInstance();
				System.out.println(third);
				third.doLogin(GameActivity.getInstance());
				break;
			case 101:
				StateManager.getInstance().entry(new ClearSiteState(
						VerifyActivity.this, handler, logger));
				break;
			case 103:
				// 清除界面,进入游戏
				if (GameActivity.getInstance() == null) {
					Bundle bundle = msg.getData();
					StateManager.getInstance().entry(
							new GameState(VerifyActivity.this, bundle, handler,
									logger));
				} else {
					System.out.println("to......view");
					GameActivity.getInstance().view.nativeOnUI(10009,
							new String[] { GameActivity.nameP, GameActivity.pwP,GameActivity.qu });
				}
				break;
			// Code 201 enters the file check. Codes 202 and 203 go to whichever state is current.
			case 201:
				StateManager.getInstance().entry(new CheckFilesState(
						VerifyActivity.this, handler, logger));
				break;
			case 202:
				StateManager.getInstance().handle(msg);
				break;
			case 203:
				StateManager.getInstance().handle(msg);
				break;
			default:
				logger.warn("RESHandler receive Unknow msg:" + msg.what);
				break;
			}
		}
	}
}
