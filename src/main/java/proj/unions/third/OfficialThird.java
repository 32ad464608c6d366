/*
 * Connects the game's generic union interface to the third-party SDK. Native callbacks arrive in
 * handle, which packs them into Handler messages. handleMessage later turns those messages into a
 * login screen or a ThirdPay purchase. Lifecycle callbacks and game-progress notices drive the SDK
 * float view through the SDKFunc singleton. onExit builds its confirmation dialog on the UI
 * thread, while the static confirmDialog must be set by initConfirmDialog before showConfirm uses
 * it.
 */
package proj.unions.third;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import proj.net.DownloadChecker;
import proj.syjt.AndroidGLView;
import proj.syjt.GameActivity;
import proj.syjt.MyHandler;
import proj.syjt.VerifyActivity;
import proj.ui.ConfirmDialog;
import proj.unions.AbsThird;
import proj.unions.general.OrderIdCreator;
import proj.unions.kakao.KK;
import proj.unions.kakao.KakaoDataCenter;
import proj.util.I18n;
import proj.util.UnzipChecker;
import proj.util.Util;

public class OfficialThird extends AbsThird {
	/**
	 * Shared dialog created by initConfirmDialog; showConfirm dereferences it without a null
	 * check, so initialization has to come first.
	 */
	private static ConfirmDialog confirmDialog = null;	
	@Override
	public Class getUnions() {
		return ThirdLoginActivity.class;
	}
	
	@Override
	public void doLogin(Activity tpActivity) {
		// With an activity, login runs in place; with null, ThirdLoginActivity is launched from
		// VerifyActivity, and its onCreate runs the same ThirdLogin flow.
		if (tpActivity != null) {
			ThirdLogin tp = new ThirdLogin();
			tp.onCreate(tpActivity);
		} else {
			Intent intent = new Intent(VerifyActivity.getInstance(), getUnions());
			VerifyActivity.getInstance().startActivity(intent);
		}
	}
	
	@Override
	public void doPay(Activity tpActivity, Bundle bundle) {
		ThirdPay tp = new ThirdPay();
		tp.onCreate(tpActivity, bundle);
	}

	@Override
	public void handle(int msg, String[] args, Handler handler) {
		System.out.println("nativeCallback  handle: " + msg + ":" + Util.merge(args));
		// Runs on the caller's thread and only builds messages; work that needs an Activity is
		// deferred to handleMessage, which the handler delivers.
		switch (msg) {
		case MSG_SHOW_PAY: {
			// args must hold at least 11 entries in a fixed order: role id, name, level, server
			// id, client uuid, order seed, goods name, price, goods id, count and extra message.
			// Fewer entries throw ArrayIndexOutOfBoundsException.
			Message message = handler.obtainMessage(msg);

			Bundle bundle = new Bundle();
			bundle.putString(KEY_ROLEID, args[0]);
			bundle.putString(KEY_ROLENAME, args[1]);
			bundle.putString(KEY_ROLELV, args[2]);
			bundle.putString(KEY_SERVERID, args[3]);
			bundle.putString(KEY_CLIENTUUID, args[4]);
			// The order id is not passed through; OrderIdCreator derives it from args[5].
			bundle.putString(KEY_ORDER_ID, OrderIdCreator.createOrderId(args[5]));
			bundle.putString(KEY_GOODS_NAME, args[6]);
			bundle.putString(KEY_GOODS_PRICE, args[7]);
			bundle.putString(KEY_GOODS_ID, args[8]);
			bundle.putString(KEY_GOODS_NUM, args[9]);
			bundle.putString(KEY_EXTRA_MSG, args[10]);
			message.setData(bundle);
			handler.sendMessage(message);
		}
			break;
		case MSG_SHOW_LOGIN: {
			handler.sendEmptyMessage(msg);
		}
			break;
		case MSG_LUA_TO_ENTRY: {
			// Only the text before the first '#' is kept, so "abc#123" stores "abc" under
			// KEY_CUSTOMINFO.
			String[] strs = args[0].split("#");
			Message message = handler.obtainMessage(msg);
			Bundle bundle = new Bundle();
			bundle.putString(KEY_CUSTOMINFO, strs[0]);

			message.setData(bundle);

			handler.sendMessage(message);
		}
			break;
		}
	}

	@Override
	public void handleMessage(Message msg, MyHandler handler) {
		System.out.println("nativeCallback handleMessagemsg:" + msg);
		switch (msg.what) {
		case MSG_SHOW_LOGIN:
			handler.showLogin();
			break;
		case MSG_SHOW_PAY:
		{
			Bundle bundle = msg.getData();
			// Payment runs against the current GameActivity instance rather than any activity tied
			// to the native call.
			doPay(GameActivity.getInstance(), bundle);
		}
			break;
		case MSG_LUA_TO_ENTRY: {
			Bundle bundle = msg.getData();
			doPay(GameActivity.getInstance(), bundle);
		}
			break;
		}
	}

	@Override
	public void onCreate(Activity tpActivity, Bundle bundle) {

	}

	@Override
	public void onStart(Activity tpActivity) {
		
	}

	@Override
	public void onResume(Activity tpActivity) {
		SDKFunc.getInstance().onResume(tpActivity);
	}
	
	@Override
	public void onPause(Activity tpActivity) {
		SDKFunc.getInstance().onPause(tpActivity);
	}
	
	@Override
	public void onStop(Activity tpActivity) {		
		SDKFunc.getInstance().onStop(tpActivity);
	}
	
	@Override
	public void onDestroy(Activity tpActivity) {
		SDKFunc.getInstance().onDestroy(tpActivity);
	}
	
	@Override
	public void onNewIntent(Intent intent, AndroidGLView view) {
		
	}
	
	@Override
	public void onKeyDown(Activity tpActivity, int keyCode, KeyEvent event) {
		
	}

	@Override
	public boolean onActivityResult(Activity tpActivity, int requestCode, int resultCode, Intent data) {
		// Forwards the result to the SDK's share-result handler, then returns false whatever the
		// request code.
		SDKFunc.getInstance().onActivityResult(requestCode, resultCode, data);
		return false;
	}
	
	@Override
	public void onGameProcessNotice(int gameNodeName, KakaoDataCenter.GameDataPackage data) {
		switch (gameNodeName) {
		// Returning to the server list removes the float view; entering play recreates it with the
		// current server and role, with empty strings for the last two parameters.
		case KakaoDataCenter.PROCESS_SERVERLIST:{
			SDKFunc.getInstance().onDestroy(KK.getInstance().getCurActivity());
		}
			break;
		case KakaoDataCenter.PROCESS_PLAYGAME: {
			SDKFunc.getInstance().showFloatView(KK.getInstance().getCurActivity(), data.gServerId, data.gRoleUUId,
					data.gRoleName, data.gRoleLv, "", "");
		}
		break;
		}
	}
	
	@Override
	public void onRecvGameDataInfo(KakaoDataCenter.GameDataPackage pak) {
		
	}
	
	@Override
	public boolean onExit(final Activity tpActivity) {
		// Returns true only when a dialog is scheduled; a null or finishing activity returns
		// false, so the caller falls back to its default key handling.
		if (tpActivity != null && !tpActivity.isFinishing()) {
			tpActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The positive button, labelled Cancel, only closes the dialog; the negative
					// one, labelled Exit, reaches KK.releaseGameRes.
					ConfirmDialog confirmDialog = new ConfirmDialog(tpActivity) {
						public boolean onClickPositive() {
							return true;
						}

						public boolean onClickNegative() {
							boolean isOpen = false;
							if (isOpen)
							{
								initConfirmDialog();
								String title = "温馨提示";
								String content = "请问是否需要退出当前账号?";
								String ok = "确认";
								String cancel = "取消";
								showConfirm(title, content, ok, cancel);
							}
							else
							{
								KK.getInstance().releaseGameRes();
							}
							return true;
						}
					};

					confirmDialog.setPositiveString("Cancel");
					confirmDialog.setNegativeString("Exit");
					confirmDialog.setTitle(I18n.getText("app_name"));
					confirmDialog.setMessage("Exit " + I18n.getText("app_name") + "?");
					// Not cancelable, so the back key or an outside tap cannot dismiss it; the
					// user must pick a button.
					confirmDialog.setCancelable(false);

					Dialog dialog = confirmDialog.create();
					dialog.show();
				}

			});
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Both buttons of the dialog built in initConfirmDialog end here: the download and unzip
	 * checkers are stopped before the process is killed.
	 */
	private void exitAccountId(final boolean flag) {
		DownloadChecker.finishAll();
		UnzipChecker.finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	private void initConfirmDialog() {
		// Bound to GameActivity's current instance; both buttons terminate the process.
		confirmDialog = new ConfirmDialog(GameActivity.getInstance()) {
			public boolean onClickPositive() {
				exitAccountId(true);
				return true;
			}

			public boolean onClickNegative() {
				exitAccountId(false);
				return false;
			}
		};

	}
	
	private void showConfirm(String title, String content, String ok, String cancel) {
		confirmDialog.setTitle(title);
		confirmDialog.setMessage(content);
		confirmDialog.setPositiveString(ok);
		confirmDialog.setNegativeString(cancel);
		confirmDialog.show();
	}
}
