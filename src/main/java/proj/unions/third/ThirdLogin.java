/*
 * Runs the SDK login on a given activity and passes the result to the game. On a success code it
 * saves the login time and stores the user id in KakaoDataCenter. It then hands a '#'-joined
 * credential string to noticeServer. On code "1101" it offers retry or exit. mActivity is static,
 * so callbacks use the most recently supplied activity.
 */
package proj.unions.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talnora.os.entrance.EfunPlatform;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;

import proj.syjt.GameActivity;
import proj.syjt.VerifyActivity;
import proj.unions.kakao.KK;
import proj.unions.kakao.KakaoDataCenter;
import proj.util.I18n;

public class ThirdLogin{
	private final static String TAG = "ThirdLogin";
	private static Activity mActivity = null;
	public void onCreate(Activity tpActivity) {
		mActivity = tpActivity;
		// The language is set before the login call starts.
		SDKFunc.getInstance().setLanguage();
        login();
	}
	private void login(){
		EfunPlatform.getInstance().efunLogin(mActivity, new OnEfunLoginListener() {
			@Override
			public void onFinishLoginProcess(LoginParameters params) {
				// Only these two codes count as success; codes other than these and "1101" produce
				// no action.
				if("1000".equals(params.getCode()) || "1006".equals(params.getCode())){
					SDKFunc.getInstance().setLastTime(mActivity);

					KakaoDataCenter.setSid(String.valueOf(params.getUserId()));
					KakaoDataCenter.setThirdUserId(String.valueOf(params.getUserId()));
					// The format is userId#timestamp#sign, so user 42 with timestamp 5 and sign ab
					// gives "42#5#ab".
					String sid = params.getUserId()+"#"+params.getTimestamp()+"#"+params.getSign();
					noticeServer(sid);

				}  else if ("1101".equals(params.getCode())) {
					AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
					ab.setTitle(I18n.getString("app_name"));
					ab.setCancelable(false);
					ab.setMessage("Exit" + I18n.getString("app_name") + "?");
					ab.setPositiveButton(I18n.getText("confirm_dialog_crash_report_negative"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// A retry restarts login with the same static activity.
							login();
						}
					}).setNeutralButton(I18n.getText("confirm_dialog_negetive"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit();
						}
					});
					ab.create().show();
				}
			}
		});
	}
	private void exit() {
        KK.getInstance().releaseGameRes();
	}

	private void noticeServer(String sid) {
		    // Credentials go into static GameActivity fields before the thread starts, so both
		    // branches read the same values.
		    GameActivity.nameP = sid;
	        GameActivity.pwP = "123";
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Without a game activity, VerifyActivity's handler receives message 103.
						// Otherwise the credentials and GameActivity.qu are sent to the native
						// view under 10009.
						if (GameActivity.getInstance() == null) {
							VerifyActivity.getInstance().handler.sendEmptyMessage(103);
						} else {
							GameActivity.getInstance().view.nativeOnUI(
									10009,
									new String[] {
											GameActivity.nameP,
											GameActivity.pwP,
											GameActivity.qu });
						}
					} catch (Exception e) {
						// Any exception, such as a null instance, is printed and swallowed, and
						// the login result then reaches neither activity.
						e.printStackTrace();
					}
				}

			}).start();
	}	
}
