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
	private final static int show_web = 10;                         //显示网站信息
	private final static int show_confirm = 5;
	private final static int NOT_FOUND_LIB = -1;

	private final static int msg_change_input = 11;
	private final static int setup_input = 2;
	private final static int msg_cin = 3;

	private static Logger logger = null;
	public static void setLogger(Logger l) {
		logger = l;
	}
	
	public MyHandler() {
	}
	
	@Override
	public void handleMessage(Message msg) {
		AbsThird third;
		// Codes not listed here go to the registered third-party handler; if none is registered
		// they are dropped.
		switch (msg.what) {
			case show_web:
				String url = msg.getData().getString("url");
				visitWebsite(url);
				break;

			case show_confirm:
                // When a third-party SDK is registered its own exit flow runs and the title,
                // content and button fields in the bundle are ignored.
                third = ThirdMrg.getInstance();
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

            case setup_input:
                String title = msg.getData().getString("content");
                setupInput(title);
                break;

			case msg_change_input:
				onTextChange(msg.getData().getString("content"));
				break;
				
			// NOT_FOUND_LIB is -1, so it can never match another code above.
			case NOT_FOUND_LIB:
				doNotFoundLibrary();
				break;
			
			case msg_cin:
				String filePath = msg.getData().getString("content");
				completeInput(filePath);
				break;
				
			default:
				third = ThirdMrg.getInstance();
				// With no third-party instance, unhandled message codes are silently ignored.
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

    public abstract void completeInput(String filePath);
}
