/*
 * Declares what each platform SDK adapter must provide: Activity lifecycle callbacks, login,
 * payment, message handling and game-progress reports built on KakaoDataCenter data. It holds no
 * state and implements nothing itself, so a subclass must supply every abstract method.
 */
package proj.unions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import proj.syjt.AndroidGLView;
import proj.syjt.MyHandler;
import proj.unions.kakao.KakaoDataCenter;

/**
 * 外部的接口
 * 
 * 此接口是所有平台SDK需要的接口;
 * 如需添加或更改接口,请谨慎操作
 */
public abstract class AbsThird implements IUnion {

    

	/**
	 * The show codes reuse the IUnion values, so 10000 to 10002 mean the same under either name.
	 * MSG_SHOW_CENTER shares 10002 with MSG_DEFAULT_LOGIN_COMPLETED.
	 */
	public final static int MSG_SHOW_LOGIN = IUnion.MSG_DEFAULT_SHOW_LOGIN;
	public final static int MSG_SHOW_PAY = IUnion.MSG_DEFAULT_SHOW_PAYMENT;
	public final static int MSG_SHOW_CENTER = IUnion.MSG_DEFAULT_LOGIN_COMPLETED;
	
	/**
	 * 8888 and 9999 lie outside the 10000 to 10003 range, so they cannot clash with the IUnion
	 * codes.
	 */
	public final static int MSG_ENTRY_TO_LUA = 8888;
	public final static int MSG_LUA_TO_ENTRY = 9999;
	
	public abstract Class getUnions();
	public abstract void onCreate(Activity mActivity,Bundle savedInstanceState);
	public abstract void onStart(Activity mActivity);
	public abstract void onStop(Activity mActivity);
	public abstract void onResume(Activity mActivity);
	public abstract void onPause(Activity mActivity);
	public abstract void onKeyDown(Activity mActivity,int keyCode, KeyEvent event);
	public abstract void onDestroy(Activity mActivity);
	/**
	 * Unlike the other lifecycle hooks, these two return a boolean result to the caller.
	 */
	public abstract boolean onActivityResult(Activity mActivity,int requestCode, int resultCode, Intent data);
	public abstract boolean onExit(Activity mActivity);
	public abstract void onNewIntent(Intent intent, AndroidGLView view);
	
	public abstract void doLogin(Activity mActivity);
	public abstract void doPay(Activity mActivity,Bundle payInfo);
	
	public abstract void handleMessage(Message msg, MyHandler handler);
	public abstract void handle(int type, String[] args, Handler handler);
	
	public abstract void onRecvGameDataInfo(KakaoDataCenter.GameDataPackage mGameData);
	public abstract void onGameProcessNotice(int gameNodeName,KakaoDataCenter.GameDataPackage mGameData);
}
