/*
 * A host activity for login when no activity is supplied. It registers itself with KK as the
 * current landscape activity and runs ThirdLogin on itself. Key presses are routed to
 * ThirdMrg.onExit first.
 */
package proj.unions.third;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import proj.unions.ThirdMrg;
import proj.unions.kakao.KK;

public class ThirdLoginActivity extends Activity {
	private final static String TAG = "ThirdLoginActivity";
	private static Activity mActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		KK.getInstance().setCurActivity(this);
		KK.getInstance().setScreenOrientationLandscape(this);
		// Static reference to the latest instance; ThirdLogin gets it as the context for the SDK
		// and its dialogs.
		mActivity = this;
		ThirdLogin tp = new ThirdLogin();
		tp.onCreate(mActivity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  // Each key press asks ThirdMrg to show the exit dialog; if it was shown, false is returned,
	  // and otherwise the default key handling runs.
	  return ThirdMrg.getInstance().onExit(this) ? false : super.onKeyDown(keyCode, event);  
	}  
}
