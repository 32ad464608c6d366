/*
 * Runs on the Handler's thread and turns message codes posted by game code into UI actions, which
 * a subclass supplies through the abstract methods. handleMessage reads string arguments from the
 * message's Bundle by key and calls the matching hook. Confirm messages go to the third-party
 * object from ThirdMrg when one exists. Codes not listed in the switch also go to that object.
 */
package proj.syjt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import proj.debug.Logger;
import proj.entry.Constant;
import proj.unions.AbsThird;
import proj.unions.ThirdMrg;
import proj.unions.kakao.KK;

/**
 * 手机消息游戏线程调用，一般用于调用第三方SDK的UI线程弹窗
 */
public abstract class MyHandler extends Handler implements Constant {
	public final static int MSG_SHOW_WEB = 10;                         //显示网站信息
	public final static int MSG_SHOW_CONFIRM = 5;
	public final static int MSG_NOT_FOUND_LIB = -1;

	public final static int MSG_CHANGE_INPUT = 11;
	public final static int MSG_SETUP_INPUT = 2;
	public final static int MSG_COMPLETE_INPUT = 3;

	/**
	 * Static, so one logger is shared by every handler; setLogger replaces it for all of them.
	 */
	private static Logger logger = null;
	public static void setLogger(Logger l) {
		logger = l;
	}
	
	public MyHandler() {
	}
	
	@Override
	public void handleMessage(Message msg) {
		AbsThird third;
		switch (msg.what) {
			case MSG_SHOW_WEB:
				// Bundle.getString gives null for a missing "url" key, and that null is passed on
				// to visitWebsite as is.
				String url = msg.getData().getString("url");
				visitWebsite(url);
				break;

			case MSG_SHOW_CONFIRM:
                third = ThirdMrg.getInstance();
                // When a third-party object is present, it runs its own exit flow on KK's current
                // activity and the Bundle's title, content and button strings are ignored. Only
                // without one does showConfirm receive them.
                if (null != third) {
                    third.onExit(KK.getInstance().getCurActivity());
                } else {
                    String title = msg.getData().getString("title");
                    String content = msg.getData().getString("content");
                    String positive_button = msg.getData().getString("positive_button");
                    String negative_button = msg.getData().getString("negative_button");
                    showConfirm(title, content, positive_button, negative_button);
                }
                break;

            case MSG_SETUP_INPUT:
                setupInput(msg.getData().getString("content"));
                break;

			case MSG_CHANGE_INPUT:
				onTextChange(msg.getData().getString("content"));
				break;
				
			// MSG_NOT_FOUND_LIB is -1, so it can never match another code above.
			case MSG_NOT_FOUND_LIB:
				doNotFoundLibrary();
				break;
			
			case MSG_COMPLETE_INPUT:
				completeInput(msg.getData().getString("content"));
				break;
				
			// Any other code, such as one the third-party layer defines, is forwarded together
			// with this handler so that layer can call back into it. With no third-party object
			// the message is dropped.
			default:
				third = ThirdMrg.getInstance();
				if (null == third) { return; }
				third.handleMessage(msg, this);
				break;
		}
	}
	
	public abstract void onTextChange(String text);
	
	public abstract void showLogin();
	
	public abstract void showPayment(Bundle info);
	
	public abstract void visitWebsite(String url);

	public abstract void showConfirm(String title, String content, String positive_button, String negative_button);

	public abstract void setupInput(String text);

    public abstract void doNotFoundLibrary();

    public abstract void completeInput(String content);
}
