/*
 * Login Activity that registers itself with KK as the current activity, forces landscape, and
 * builds its screen with OfficialLoginUI.
 */
package proj.unions.official;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import proj.unions.ThirdMrg;
import proj.unions.kakao.KK;

/**
 * 官方登录
 *
 */
public class OfficialLoginActivity extends Activity {

	private static String url = null;

	private String serverID;			//serverId
	private String roleName;			//角色名称			
	private String roleID;				//role_id
	private String grade;				//等级	
	private String customInfo;			//额外付加信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		KK.getInstance().setCurActivity(this);
		KK.getInstance().setScreenOrientationLandscape(this);
		
		OfficialLoginUI.loginMainUi(this);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On a first back press that ThirdMrg.onExit accepts, this returns false without calling
		// super, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && ThirdMrg.getInstance().onExit(this)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
