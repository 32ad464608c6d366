/*
 * Hosts the game's OpenGL ES 2.0 surface and bridges it to a native engine. The inner renderer
 * forwards surface creation, size changes and every frame to native methods; at creation it passes
 * the device model, network type, locale, screen size, versions, OBB path and a positional
 * parameter array. Touches become native touch and move calls, Back goes to the third-party
 * manager before the native back handler, and pause/resume reach native code only when the surface
 * is ready or not exiting. Native code calls nativeCallback with a type code and string array,
 * which becomes handler messages, recorder calls or third-party handling.
 */
package proj.syjt;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import proj.core.GameApplication;
import proj.core.XFMediaRecorder;
import proj.debug.Logger;
import proj.obbmanage.OBBManage;
import proj.unions.AbsThird;
import proj.unions.ThirdMrg;
import proj.unions.kakao.KK;
import proj.util.Util;

public class AndroidGLView extends GLSurfaceView {
	private static final String TAG = "AndroidGLView";
	private static final int MAX_TOUCHPOINTS = 10;

	/**
	 * Runs on the GL thread. first is true only for the first onSurfaceCreated of this renderer,
	 * so native code can tell a fresh start from a recreated surface; ready gates nativeOnResume
	 * in the view.
	 */
	class AndroidGLRender implements GLSurfaceView.Renderer {
		private boolean first = true;
		private boolean ready = false;

		/**
		 * Wi-Fi wins when both networks are up: "wifi" if Wi-Fi is connected or connecting, else
		 * "3g" for a mobile network in those states, else the literal string "null". Any exception
		 * from the connectivity service also yields "null".
		 */
		private String getNetwork() {
			String ret = null;
			NetworkInfo wifi, mobile;
			try {
				ConnectivityManager conMan = (ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				mobile = conMan
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if ((wifi != null)
						&& ((wifi.getState() == NetworkInfo.State.CONNECTED) || (wifi
								.getState() == NetworkInfo.State.CONNECTING))) {
					ret = "wifi";
				} else if ((mobile != null)
						&& ((mobile.getState() == NetworkInfo.State.CONNECTED) || (mobile
								.getState() == NetworkInfo.State.CONNECTING))) {
					ret = "3g";
				} else {
					ret = "null";
				}

			} catch (Exception e) {
				e.printStackTrace();
				ret = "null";
			}
			return ret;
		}

		public boolean isReady() {
			return ready;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			nativeOnDrawFrame();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			nativeOnSurfaceChanged(width, height);
		}

		/**
		 * Runs on each surface (re)creation, not just once. The model string is the URL-encoded
		 * Build.MODEL plus "#" plus the network type, so a model "Nexus 5" on Wi-Fi gives
		 * "Nexus+5#wifi"; if encoding throws, model stays "".
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			System.out.println("androidGl   onSurfaceCreated");
			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int densityDpi = metric.densityDpi;

			watchLocale();
			exiting = false;
			String model = "";
			try {
				model = URLEncoder.encode(android.os.Build.MODEL, "utf-8")
						+ "#" + getNetwork();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The array is positional: SDK level, game path, density dpi, then the four static
			// GameActivity values in this order.
			String[] params = new String[] {
					String.valueOf(android.os.Build.VERSION.SDK_INT),
					application.getGamePath(), String.valueOf(densityDpi),
					GameActivity.nameP, GameActivity.pwP, GameActivity.qu,
					GameActivity.lb };
			logger.debug("nativeOnSurfaceCreated " + first);
			String obbPath = OBBManage.getInstance()
					.getOBBFileAbsolutePath();
			// The OBB path is handed to native code before surface creation and is also passed
			// again as an argument below.
			nativeSetApkPath(obbPath);
			nativeOnSurfaceCreated(first, model, GameActivity.unionId, apkVersion,
					resVersion, screenWidth, screenHeight, obbPath,
					Util.getSdCardPath(), language, region, params);
			// Later recreations of the surface pass false.
			if (first) {
				first = false;
			}
			// Set only after native initialization has run, so the view's onResume never calls
			// nativeOnResume before the first nativeOnSurfaceCreated.
			ready = true;
		}
	}

	Activity activity;
	Handler handler;
	AndroidGLRender renderer;

	Logger logger;

	/**
	 * Static and shared by all instances: seeded from display metrics in the constructor,
	 * overwritten by onSizeChanged, and read by GameActivity to size the edit box.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Region is the country code; language is the first two characters of the locale string, so
	 * "en_US" gives "en".
	 */
	private void watchLocale() {
		region = Locale.getDefault().getCountry();
		language = Locale.getDefault().toString().substring(0, 2);
	}

	int apkVersion;
	int resVersion;

	/**
	 * Cleared at each surface creation; while true, onPause skips nativeOnPause.
	 */
	boolean exiting;

	/**
	 * dx and dy hold the integer position of the latest down pointer; they serve as the tap
	 * position on release and as the origin for the move threshold.
	 */
	boolean isMove;
	int dx, dy;

	/**
	 * Both objects are reused for every event; lastMoveEvent is a copy of currentMoveEvent at the
	 * last forwarded move.
	 */
	MoveEvent lastMoveEvent;
	MoveEvent currentMoveEvent;
	GameApplication application;

	private void callbackDestroy() {
		Log.d(TAG, "callbackDestroy");
		application.exit();
	}

	private native boolean nativeOnMove(int action, int ids[], float x[],
			float y[], int count);

	/**
	 * Skipped in layout-editor preview; super is not called.
	 */
	@Override
	protected void onSizeChanged(int pNewSurfaceWidth, int pNewSurfaceHeight,
			int pOldSurfaceWidth, int pOldSurfaceHeight) {
		if (!isInEditMode()) {
			screenWidth = pNewSurfaceWidth;
			screenHeight = pNewSurfaceHeight;
		}
	}

	private native boolean nativeOnTouch(int action, int id, float x, float y,
			int pointCount);

	/**
	 * True when the visible display frame starts below y = 0, i.e. something occupies the top
	 * edge. Used only for logging.
	 */
	private boolean hasStatusBar() {
		Rect rect = new Rect();
		this.getWindowVisibleDisplayFrame(rect);
		if (rect.top > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Looks up the platform dimension "status_bar_height"; returns 0 when that resource is not
	 * found.
	 */
	private int getStatusBarHeight() {
		int resourceId, result = 0;
		resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * unionType is not stored. The EGL setters must come before setRenderer, which starts the GL
	 * thread, so every field the renderer reads is assigned first.
	 */
	public AndroidGLView(Context context, Handler handler, Logger logger,
			ThirdMrg unionType, int apkVersion, int resVersion) {
		super(context);
		System.out.println("new   AndroidGLView");
		activity = (Activity) context;
		this.handler = handler;
		this.logger = logger;
		this.apkVersion = apkVersion;
		this.resVersion = resVersion;
		application = (GameApplication) activity.getApplication();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		logger.debug("has status:" + hasStatusBar() + "status height:"
				+ getStatusBarHeight());
		currentMoveEvent = new MoveEvent();
		lastMoveEvent = new MoveEvent();

		// RGBA8888
		setEGLContextClientVersion(2);
		// 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil buffer.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		// Translucent surface format matches the alpha channel requested above.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

		renderer = new AndroidGLRender();
		setRenderer(renderer);
	}

	/**
	 * System.load needs an absolute file path, unlike System.loadLibrary.
	 */
	static public void load(String library) {
		System.load(library);
	}

	public native void nativeSetApkPath(String apkPath);

	private native void nativeOnPause();

	private native void nativeOnResume();

	private native void nativeOnSurfaceChanged(int width, int height);

	private native void nativeOnSurfaceCreated(boolean first, String model,
			int unionId, int apkVersion, int resVersion, int screenWidth,
			int screenHeight, String obbPath, String sdCardPath,
			String language, String region, String[] params);

	private native void nativeOnDrawFrame();

	private native boolean nativeOnBack();

	public native boolean nativeOnUI(int type, String content[]);

	public native void nativeInfo(String info);

	public native void nativeError(String error);

	public native void nativeWarn(String warn);

	public native void nativeDebug(String dbg);

	/**
	 * Entry point for native code. Types 2, 5 and 10 post handler messages so UI work runs on the
	 * handler's thread; 11 to 14 call the recorder directly; anything else goes to KK first and
	 * then to the third-party manager.
	 */
	private void nativeCallback(int type, String[] info) {
		System.out.println("nativeCallback   " + type + ":" + Util.merge(info));
		String content = "", title = "";
		Message message;
		Bundle bundle;
		switch (type) {
		// With no argument the content stays "" and a warning goes back to native code; the
		// content passes through KK's check before being posted as MSG_SETUP_INPUT.
		case 2:
			if (info != null && info.length >= 1) {
				content = info[0];
			} else {
				nativeWarn("show input panel ui without params, will show empty imf!\r\n");
			}

			content = KK.getInstance().checkInputContent(content);
			message = handler
					.obtainMessage(MyHandler.MSG_SETUP_INPUT);
			bundle = new Bundle();
			bundle.putString("content", content);
			message.setData(bundle);
			handler.sendMessage(message);

			nativeDebug("receive callback show input panel ui:"
					+ Util.merge(info) + "\r\n");
			break;
		case 5:
			// Needs at least four strings: title, content, positive and negative button text;
			// fewer logs a native error and shows nothing.
			if (info != null && info.length >= 4) {
				title = info[0];
				content = info[1];
				String positiveText = info[2];
				String negativeText = info[3];
				message = handler.obtainMessage(MyHandler.MSG_SHOW_CONFIRM);
				bundle = new Bundle();
				bundle.putString("title", title);
				bundle.putString("content", content);
				bundle.putString("positive_button", positiveText);
				bundle.putString("negative_button", negativeText);
				message.setData(bundle);
				handler.sendMessage(message);
				nativeDebug("receive callback confirm ui\r\n");
			} else {
				nativeError("cannot show confirm for unexpect args:"
						+ Util.merge(info));
			}
			break;
		case 10:
			if (info != null && info.length >= 1) {
				String url = info[0];
				message = handler
						.obtainMessage(MyHandler.MSG_SHOW_WEB);
				bundle = new Bundle();
				bundle.putString("url", url);
				message.setData(bundle);
				handler.sendMessage(message);
			} else {
				nativeWarn("visit website without params, do nothing!\r\n");
			}
			break;
		// Recorder commands 11 to 14 use fixed arguments and ignore info.
		case 11: {
			Log.d("msg", "MSG_START_RECORD");
			XFMediaRecorder.startRecord(0);
		}
			break;
		case 12: {
			Log.d("msg", "MSG_STOP_RECORD");
			XFMediaRecorder.stopRecord(0);
		}
			break;
		case 13: {
			Log.d("msg", "MSG_PLAY_RECORD");
			XFMediaRecorder.playRecord("");
		}
			break;
		case 14:
			Log.d("msg", "MSG_STOP_PLAY_RECORD");
			XFMediaRecorder.stopPlayRecord(0);
			break;
		default:
			// With no third-party manager a warning is sent back; otherwise KK gets first chance,
			// and the manager handles the message only when kkRecvMsg returns false.
			AbsThird third = ThirdMrg.getInstance();
			 if(third == null){
				 nativeWarn("unexpect native callback!");
			 } else if(!KK.getInstance().kkRecvMsg(type, info)){
				 third.handle(type, info, handler);
			 }
			break;
		}
	}

	String language;
	String region;

	/**
	 * Only the first Back press (repeat count 0) is special: if the third-party exit hook returns
	 * true the key is reported unhandled without asking native code, otherwise nativeOnBack
	 * decides.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.d(TAG, "onBack");
			ret = (ThirdMrg.getInstance().onExit(KK.getInstance()
					.getCurActivity())) ? false : nativeOnBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onPause() {
		// Native pause runs before super.onPause pauses the GL thread.
		if (!exiting) {
			nativeOnPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// super.onResume restarts the GL thread first; native resume is skipped until the renderer
		// has created the surface at least once.
		super.onResume();
		if (renderer.isReady()) {
			nativeOnResume();
		}
	}

	private void printEventinfo(MotionEvent event) {
		int num = event.getPointerCount();
		for (int i = 0; i < num; i++) {
			System.out.println("第 " + event.getPointerId(i) + "x,y: "
					+ event.getX(i) + ", " + event.getY(i));
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean ret = false;
		// 多点触摸
		int pointerIndex = (
				(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		currentMoveEvent.count = event.getPointerCount();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// Each down records its position and clears isMove; native exceptions are logged and
		// swallowed.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			isMove = false;

			dx = (int) event.getX(pointerIndex);
			dy = (int) event.getY(pointerIndex);

			try{
			nativeOnTouch(event.getAction(), event.getPointerId(pointerIndex),
					event.getX(pointerIndex), event.getY(pointerIndex),
					currentMoveEvent.count);
			}catch(Exception ex){
				logger.warn(Util.expandException(ex));
			}
			ret = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			try{
			// After a real move the release is reported at its actual position; otherwise at the
			// stored down position, so jitter under the threshold is reported as a tap where it
			// started.
			if (isMove) {
				nativeOnTouch(event.getAction(), event.getPointerId(pointerIndex),
						event.getX(pointerIndex), event.getY(pointerIndex),
						currentMoveEvent.count);
			} else {
				nativeOnTouch(event.getAction(), event.getPointerId(pointerIndex),
						dx, dy, currentMoveEvent.count);

			}
			}catch(Exception ex){
				logger.warn(Util.expandException(ex));
			}
			// Zeroing stored positions keeps stale coordinates out of the next move.
			for (int i = 0; i < currentMoveEvent.count; i++) {
				currentMoveEvent.xs[i] = 0;
				currentMoveEvent.ys[i] = 0;
			}
			ret = true;
			break;
		case MotionEvent.ACTION_MOVE:
			boolean shouldForward = false;
			// touches starting in the lower-left area are always passed on as moves
			if (dx < screenWidth * 0.2 && dy > screenHeight * 0.65) {
				for (int i = 0; i < currentMoveEvent.count; i++) {
					currentMoveEvent.ids[i] = event.getPointerId(i);
					currentMoveEvent.xs[i] = event.getX(i);
					currentMoveEvent.ys[i] = event.getY(i);
				}
				shouldForward = true;

			} else {
				// Outside that area a pointer's position is updated only when it is more than 5 px
				// from the down point in x or y; others keep their previous stored values, which
				// are zero after a release.
				for (int i = 0; i < currentMoveEvent.count; i++) {
					currentMoveEvent.ids[i] = event.getPointerId(i);
					if (Math.abs(dx - event.getX(i)) > 5
							|| Math.abs(dy - event.getY(i)) > 5) {
						currentMoveEvent.xs[i] = event.getX(i);
						currentMoveEvent.ys[i] = event.getY(i);
						shouldForward = true;
					}
				}
			}
			// Once anything is forwarded, isMove makes the release report its real position; moves
			// not forwarded return false.
			if (shouldForward) {
				isMove = true;
				lastMoveEvent.set(currentMoveEvent);
				try{
					nativeOnMove(event.getAction(), currentMoveEvent.ids, currentMoveEvent.xs,
							currentMoveEvent.ys, currentMoveEvent.count);
					}catch(Exception ex){
						logger.warn(Util.expandException(ex));
					}
				ret = true;
			}
			break;
		}
		return ret;
	}
}
