/*
 * Game activity: loads FMOD statically, loads the native libraries listed by LibraryHelper, and
 * builds the GL view inside a FrameLayout with a hidden input bar (edit box plus done button) laid
 * over it. A MyHandler subclass turns messages posted from native callbacks into UI actions: the
 * input bar, the confirm dialog, the browser, payment and login through the third-party manager,
 * and the missing-library alert. Lifecycle and key events go to the GL view, the FMOD audio device
 * and ThirdMrg. Static fields hold session values that the GL view reads at surface creation.
 */
package proj.syjt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import org.fmod.FMODAudioDevice;

import proj.core.GameApplication;
import proj.debug.Logger;
import proj.entry.LibraryHelper;
import proj.entry.ResourceVersionHelper;
import proj.syjt.imf.MyEditText;
import proj.syjt.imf.MyEditorActionListener;
import proj.ui.ConfirmDialog;
import proj.unions.AbsThird;
import proj.unions.IUnion;
import proj.unions.ThirdMrg;
import proj.unions.kakao.KK;
import proj.util.I18n;
import proj.util.Util;

public class GameActivity extends Activity implements proj.entry.Constant,IUnion {
	static {
		// Runs once at class initialization, before any instance field such as the FMOD device
		// below is created.
		System.loadLibrary("fmodex");
	}
	private Logger logger;
	MyHandler handler;
	MyEditText editText;
	InputMethodManager imm;
	LinearLayout ll;
	MyEditorActionListener listener;
	ConfirmDialog alertDialog;
	ConfirmDialog confirmDialog;

	/**
	 * Set in onCreate to the most recently created activity; null before that.
	 */
	private static GameActivity mActivity = null;

	public static GameActivity getInstance() {
		return mActivity;
	}

	private GameApplication application;
	public AndroidGLView view;
    FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();

	public static String unionId_Str = null;

	/**
	 * unionId is passed to nativeOnSurfaceCreated; nameP, pwP, qu and lb fill the native params
	 * array.
	 */
	public static int unionId = 0;

	public static int innerId = 0;

	public static String nameP ="";

	public static String pwP="";

	public static String qu ="0";
	
	public static String lb="0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("on create Gameactivity");
		application = (GameApplication) getApplication();
		// The application is reset and the logger fetched before super.onCreate; the handler and
		// alert dialog are built before library loading because the no-library path needs both.
		application.resetIfNeeded();
		logger = application.getLogger();
		super.onCreate(savedInstanceState);
		KK.getInstance().setCurActivity(this);
		KK.getInstance().setScreenOrientationLandscape(this);
		mActivity = this;
		MyHandler.setLogger(logger);
		LibraryHelper.setLogger(logger);
		ResourceVersionHelper.setLogger(logger);
		initHandler();
		initAlertDialog();
		// Load libraries.
		    int count = 0;
			// Libraries load in list order; a missing file is logged and skipped, while a
			// System.load failure throws out of onCreate.
			ArrayList<File> libraries = LibraryHelper.getInstance().getLibraries();
			for(int i=0;i<libraries.size();i++){
				if(!libraries.get(i).exists()){
					logger.error("lib:"+libraries.get(i).getAbsolutePath()+" do not exist!");
				} else {
				    count++;
					AndroidGLView.load(libraries.get(i).getAbsolutePath());
				}
			}
			// With nothing loaded, message -1 is sent and the view is never created. This is why
			// onPause, onResume and onKeyDown check view for null.
			if(count == 0){
			    handler.sendEmptyMessage(MyHandler.MSG_NOT_FOUND_LIB);
			    return;
			}

		int apkVersion = Util.getVersionCode(this);
		int resVersion = ResourceVersionHelper.getInstance()
				.getResourceVersion();
		logger.debug("Available mem:" + Util.getAvailableMemory(application));
		logger.debug("unionId:" + GameActivity.unionId);
		// The view is built only after libraries are loaded, since its renderer calls native
		// methods.
		view = new AndroidGLView(this, handler, logger, null, apkVersion,
				resVersion);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		FrameLayout fl = new FrameLayout(this);
		fl.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(fl);

		initConfirmDialog();
		editText = new MyEditText(this);
		editText.setFocusableInTouchMode(true);
		listener = new MyEditorActionListener(editText, handler);
		editText.setOnEditorActionListener(listener);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		editText.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Box width is the screen width minus the 150 px done button, so both fit one row;
		// screenWidth was just set by the view constructor.
		editText.setWidth(AndroidGLView.screenWidth - 150);
		editText.setBackgroundResource(android.R.drawable.editbox_background);
		editText.setTextColor(Color.BLACK);
		ll.addView(editText);
		// The input bar stays hidden until setupInput shows it.
		ll.setVisibility(View.GONE);

		Button b = new Button(this);
		b.setText("输入完成");
		b.setWidth(150);
		b.setTextColor(Color.BLACK);
		b.setBackgroundResource(android.R.drawable.btn_default);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.completeInput(editText.getText().toString());
			}
		});

		ll.addView(b);

		fl.addView(view);
		// Added after the GL view, so the input bar is drawn on top.
		fl.addView(ll);
		// Check if current device supports OpenGL ES 2.0.
		if (Util.detectOpenGLES20(this)) {
			logger.debug("support opengles 2.0");
		} else {
			logger.debug("unsupport opengles 2.0");
		}
	
		ThirdMrg.getInstance().onCreate(this, savedInstanceState);
		
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent; view may be null here if no
		// library was loaded.
		setIntent(intent);
		AbsThird third = ThirdMrg.getInstance();
		if (third != null) {
			logger.debug("onNewIntent,type:" + third);
			third.onNewIntent(intent, view);
		}
	}

	/**
	 * Dialog 8 is shown when the browser cannot be launched; the framework creates it once and
	 * reuses it for later showDialog(8) calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 8:
			ConfirmDialog confirmDialog;
			confirmDialog = new ConfirmDialog(this) {
				@Override
				public boolean onClickPositive() {
					GameActivity.this.handler.sendEmptyMessage(0);
					return true;
				}

				@Override
				public boolean onClickNegative() {
					// does nothing.
					return true;
				}
			};
			confirmDialog.setPositiveString(I18n
					.getText("confirm_dialog_positive"));
			confirmDialog.setTitle(I18n
					.getText("confirm_dialog_title_no_browser"));
			confirmDialog.setMessage(I18n
					.getText("confirm_dialog_content_no_browser"));
			confirmDialog.setCancelable(false);
			dialog = confirmDialog.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void initHandler() {
		handler = new MyHandler() {
			@Override
			public void setupInput(String content) {
				// Shows the bar, puts the cursor after the given text and opens the soft keyboard.
				ll.setVisibility(View.VISIBLE);
				editText.requestFocus();
				editText.setText(content);
				editText.setSelection(content.length());
				imm.showSoftInput(editText, 0);
			}

			@Override
			public void completeInput(String content) {
				// Hides the keyboard and bar, returns focus to the GL view, and sends the text to
				// native code as UI type 3; null content just closes the bar.
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				ll.setVisibility(View.GONE);
				view.requestFocus();
				if (content != null) {
					String[] args = { content };
					view.nativeOnUI(3, args);
				}
			}

			@Override
			public void onTextChange(String content) {
				String[] args = { content };
				view.nativeOnUI(3, args);
			}

			@Override
			public void showConfirm(String title, String content,
					String positive, String negative) {
				// The single confirm dialog is reused; each call overwrites its texts.
				confirmDialog.setTitle(title);
				confirmDialog.setMessage(content);
				confirmDialog.setPositiveString(positive);
				confirmDialog.setNegativeString(negative);
				confirmDialog.show();
			}

			@Override
			public void showPayment(Bundle info) {
				AbsThird third = ThirdMrg.getInstance();
				if (third != null) {
					third.doPay(GameActivity.this, info);
				}
			}

			@Override
			public void showLogin() {
				AbsThird third = ThirdMrg.getInstance();
				if (third != null) {
					third.doLogin(GameActivity.this);
				}
			}

			@Override
			public void visitWebsite(final String url) {
				GameActivity.this.logger.debug("visitOurWebsite:");
				// Opens the URL with a VIEW intent; if startActivity throws, such as when no app
				// can handle it, dialog 8 is shown.
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					showDialog(8);
				}
			}

			@Override
			public void doNotFoundLibrary() {
				// Only the negative button is labelled; pressing it finishes the activity.
				alertDialog.setTitle(I18n.getText("confirm_dialog_setup_title"));
				alertDialog.setMessage(I18n.getText("confirm_dialog_not_found_library_content"));
				alertDialog.setNegativeString(I18n.getText("confirm_dialog_negetive"));
				alertDialog.show();
			}

		};
	}

	/**
	 * Button handlers return whatever native code returns for UI types 6 and 7.
	 */
	public void initConfirmDialog() {
		confirmDialog = new ConfirmDialog(this) {
			@Override
			public boolean onClickPositive() {
				String[] strs = new String[] { "测试" };
				return view.nativeOnUI(6, strs);
			}

			@Override
			public boolean onClickNegative() {
				return view.nativeOnUI(7,
						null);
			}
		};
	}

	public void initAlertDialog() {
		alertDialog = new ConfirmDialog(this) {
			@Override
			public boolean onClickPositive() {
				return true;
			}

			@Override
			public boolean onClickNegative() {
				GameActivity.this.finish();
				return true;
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The third-party manager sees every key first; a first Back press it accepts as exit is
		// reported unhandled.
		ThirdMrg.getInstance().onKeyDown(this, keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& ThirdMrg.getInstance().onExit(this)) {
			return false;
		}
		return view != null ? view.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}


	@Override
	public void onStart() {
		super.onStart();
		// FMOD starts before the third-party hook and stops before super.onStop.
		mFMODAudioDevice.start();

		ThirdMrg.getInstance().onStart(this);

	}

	@Override
	public void onStop() {
		mFMODAudioDevice.stop();
		super.onStop();

		ThirdMrg.getInstance().onStop(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		if (view != null) {
			view.onPause();
		}
		ThirdMrg.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null) {
			view.onResume();
		}
		// KK's current activity is set again on resume.
		KK.getInstance().setCurActivity(this);
		ThirdMrg.getInstance().onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThirdMrg.getInstance().onDestroy(this);
		// The application exits after the third-party destroy hook.
		application.exit();
		Log.i("SYJTActivity", "exit");
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		ThirdMrg.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

}
