/*
 * A lazily created singleton wraps the platform SDK calls for ads, language, last-login time and
 * the floating view. The floating view's show, hide and remove calls follow the host activity's
 * resume, pause and destroy.
 */
package proj.unions.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talnora.os.entrance.EfunPlatform;
import com.talnora.pushnotification.task.EfunPushManager;

import proj.unions.kakao.KakaoDataCenter;

public class SDKFunc{
	private static SDKFunc mSDKFunc = null;
	public static SDKFunc getInstance(){
		// The first call creates the shared instance; the check uses no locking.
		if(mSDKFunc == null){
			mSDKFunc = new SDKFunc();
		}
		return mSDKFunc;
	}
	
	public void setAds(Activity tpActivity){
		EfunPlatform.getInstance().efunAds(tpActivity);
	}
	
	public void setLanguage(){
		// The language is fixed to en_US; ThirdLogin sets it before every login.
		EfunPlatform.getInstance().efunAssignLanguage("en_US");
	}
	
	public void setLastTime(Activity tpActivity){
		// Stores the current wall-clock milliseconds; ThirdLogin calls this only after a success
		// code.
		EfunPushManager.getInstance().saveLastLoginTime(tpActivity, System.currentTimeMillis());
	}

	public void showFloatView(Activity tpActivity, String tpServerCode, String tpRoleId, String tpRoleName, String tpRoleLv, String tpCpParam, String tpCreditId){
		
		// The session id is read from KakaoDataCenter, which ThirdLogin fills on login, so the
		// view should be created after login.
		EfunPlatform.getInstance().efunCreateFloatView(tpActivity, KakaoDataCenter.getSid(), tpServerCode, tpRoleId, tpRoleName, tpRoleLv, tpCpParam, tpCreditId, true);
	}
	
	public void onResume(Activity tpActivity){
		// Resume and pause only show or hide the existing view; after onDestroy removes it,
		// showFloatView must run again.
		EfunPlatform.getInstance().efunVisibilityFloatView(tpActivity);
	}
	
	public void onPause(Activity tpActivity){
		EfunPlatform.getInstance().efunHiddenFloatView(tpActivity);
	}
	
	public void onStop(Activity tpActivity){
		
	}
	
	public void onDestroy(Activity tpActivity){
		EfunPlatform.getInstance().efunRemoveFloatView(tpActivity);
	}
	
	public void onSaveInstanceState(Bundle outState){
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		EfunPlatform.getInstance().efunFbShareResult(requestCode, resultCode, data);
	}
	
	public void shareToFacebook(Bundle bundle, Activity tpActivity){
	}
	
}
