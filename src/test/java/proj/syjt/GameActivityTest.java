/*
 * Robolectric tests of the game screen GameActivity and its AndroidGLView, driven through the
 * GameScreen helpers. callback plays an engine-to-Java call, kk sends a kakao message, and
 * mark/since collect the "engine: ..." lines the Java side sends to the engine after a point. The
 * tests assert on those lines and on dialogs, intents, views and static platform state. Work
 * posted to the main looper runs only when a test idles that looper, so the helpers idle it after
 * clicks and before reading dialogs.
 */
package proj.syjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static proj.GameScreen.callback;
import static proj.GameScreen.kk;
import static proj.GameScreen.mark;
import static proj.GameScreen.since;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talnora.os.entrance.EfunPlatform;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import proj.GameScreen;
import proj.core.GameApplication;
import proj.obbmanage.OBBManage;
import proj.unions.kakao.KakaoDataCenter;
import proj.util.I18n;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	private static AlertDialog dialog()
	{
		// Idling first lets a dialog that was posted to the main looper be shown before the latest
		// one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which)
	{
		// The looper is idled after the click so that work the button posts runs before the test
		// asserts.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static VerifyActivity updater()
	{
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).create().get();
		// The activity is only created, never started. Any pending message with what 1 is dropped
		// from its handler so that the queued step does not run during the test.
		verify.handler.removeMessages(1);
		return verify;
	}

	@Test
	public void withoutEngineLibraryTheAlertClosesTheScreen() throws Exception
	{
		proj.util.Resources.setAssetManager(RuntimeEnvironment.getApplication().getAssets());
		// Removing libraries.txt from the app's "library" directory makes the screen show the
		// setup alert instead of a game view.
		new File(RuntimeEnvironment.getApplication().getDir("library", 0), "libraries.txt").delete();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		AlertDialog alert = dialog();
		assertEquals(I18n.getText("confirm_dialog_setup_title"), shadowOf(alert).getTitle().toString());
		// Keys reach the activity while there is no game view.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// Pressing the negative button on the setup alert finishes the activity.
		click(alert, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void surfaceHandsTheEngineDeviceUnionAndAccount() throws Exception
	{
		VerifyActivity verify = updater();
		// These static account fields appear at the end of the surface line in the order name,
		// password, qu, lb, as the assertion below checks.
		GameActivity.nameP = "name1";
		GameActivity.pwP = "pw1";
		GameActivity.qu = "7";
		GameActivity.lb = "8";
		// The OBB manager is initialised against the updater before the screen starts, and the OBB
		// path it then reports must appear in the surface line.
		OBBManage.getInstance().onInit(verify, new Handler());
		// Taking a mark here means since returns only the lines produced by GameScreen.start.
		int mark = mark();
		GameScreen.start();
		String line = since(mark);
		String obb = OBBManage.getInstance().getOBBFileAbsolutePath();
		// Build.MODEL is URL-encoded and followed by '#' in the first string argument.
		assertTrue(line, line.contains("nativeOnSurfaceCreated(true, \"" + URLEncoder.encode(Build.MODEL, "utf-8") + "#"));
		assertTrue(line, line.contains(", " + GameApplication.getKey("UNION_ID") + ", "));
		assertTrue(line, line.contains(", " + AndroidGLView.screenWidth + ", " + AndroidGLView.screenHeight + ", \"" + obb + "\""));
		// "en", "US" is Robolectric's default locale.
		assertTrue(line, line.contains("\"en\", \"US\", ["));
		assertTrue(line, line.contains("\"name1\", \"pw1\", \"7\", \"8\"])"));
		assertTrue(obb.endsWith(".obb"));
	}

	@Test
	public void inputBarTypesToTheEngineAndHidesWhenDone() throws Exception
	{
		GameActivity game = GameScreen.start().get();
		// Engine code 2 opens the input bar with the given text already in it.
		callback(2, "hello");
		assertEquals(View.VISIBLE, game.ll.getVisibility());
		assertEquals("hello", game.editText.getText().toString());
		int mark = mark();
		// Each edit is reported to the engine as nativeOnUI(3, ...) with the full text, but only
		// after the main looper is idled.
		game.editText.append("!");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(since(mark).contains("nativeOnUI(3, [\"hello!\"])"));
		// The device reports the focused view; Robolectric does not follow focus.
		shadowOf(game).setCurrentFocus(game.editText);
		mark = mark();
		// Clicking the bar's second child sends the text once more, as the only line since the
		// mark, and hides the bar.
		game.ll.getChildAt(1).performClick();
		assertEquals("engine: nativeOnUI(3, [\"hello!\"])", since(mark));
		assertEquals(View.GONE, game.ll.getVisibility());

		// Node 4 is not yet recorded here, so the registered shielding word is blanked from the
		// bar. After node 4 is recorded, the same word shows unchanged.
		KakaoDataCenter.clearGameProcessNodes();
		kk("kakao_ShieldingWords", "{'kakao_Param_Type':'kakao_Execute','kakao_MsgData':'badword'}");
		callback(2, "badword");
		assertEquals("", game.editText.getText().toString());
		kk("kakao_RecordGameProcess", "{'kakao_Param_Type':'kakao_Execute','kakao_MsgData':'4'}");
		callback(2, "badword");
		assertEquals("badword", game.editText.getText().toString());
	}

	@Test
	public void confirmCallbackShowsTheExitDialogOrReportsBadArgs() throws Exception
	{
		GameScreen.start();
		// With four strings the exit dialog appears; its message is "Exit Game?", not the
		// "content" argument.
		callback(5, "title", "content", "yes", "no");
		assertEquals("Exit Game?", shadowOf(dialog()).getMessage().toString());
		int mark = mark();
		// With a single argument the screen reports the argument list to the engine through
		// nativeError and shows no dialog.
		callback(5, "title");
		assertEquals("engine: nativeError(\"cannot show confirm for unexpect args:[title]\")", since(mark));
	}

	@Test
	public void websiteCallbackOpensThePageOrTellsThereIsNoBrowser() throws Exception
	{
		GameScreen.start();
		callback(10, "http://127.0.0.1/news");
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/news", view.getDataString());
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, so the same call now ends in the no-browser dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		callback(10, "http://127.0.0.1/news");
		assertEquals(I18n.getText("confirm_dialog_title_no_browser"), shadowOf(dialog()).getTitle().toString());
	}

	/**
	 * Dispatches one single-pointer event and returns the engine lines it caused.
	 */
	private static String touch(AndroidGLView view, int action, float x, float y) throws Exception
	{
		int mark = mark();
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		return since(mark);
	}

	@Test
	public void touchesReachTheEngine() throws Exception
	{
		AndroidGLView view = GameScreen.start().get().view;
		float w = AndroidGLView.screenWidth;
		float h = AndroidGLView.screenHeight;
		assertTrue(w > 0 && h > 0);
		// A 5-pixel move from the centre sends nothing. The following up event reports the down
		// position, not the up position, as a tap through nativeOnTouch.
		touch(view, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		assertEquals("", touch(view, MotionEvent.ACTION_MOVE, w / 2 + 5, h / 2 - 5));
		assertEquals("engine: nativeOnTouch(1, 0, " + w / 2 + ", " + h / 2 + ", 1)",
				touch(view, MotionEvent.ACTION_UP, w / 2 + 3, h / 2));
		touch(view, MotionEvent.ACTION_DOWN, w / 2, h / 2);
		// A 6-pixel move from the same centre point is reported as a move with pointer id 0.
		assertEquals("engine: nativeOnMove(2, [0], [" + (w / 2 + 6) + "], [" + h / 2 + "], 1)",
				touch(view, MotionEvent.ACTION_MOVE, w / 2 + 6, h / 2));
		touch(view, MotionEvent.ACTION_UP, w / 2 + 6, h / 2);
		// Near the bottom-left corner, at (10, h - 10), a move of only 1 pixel to x = 11 is
		// already sent, unlike at the centre.
		touch(view, MotionEvent.ACTION_DOWN, 10, h - 10);
		assertEquals("engine: nativeOnMove(2, [0], [11.0], [" + (h - 10) + "], 1)",
				touch(view, MotionEvent.ACTION_MOVE, 11, h - 10));
	}

	@Test
	public void backShowsTheExitDialogWhoseExitEndsTheApp() throws Exception
	{
		GameActivity game = GameScreen.start().get();
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = dialog();
		assertEquals("Exit Game?", shadowOf(exit).getMessage().toString());
		// exits counts app exits while the click runs; pressing the exit button must cause exactly
		// one.
		assertEquals(1, GameScreen.exits(() -> click(exit, AlertDialog.BUTTON_NEGATIVE)));
		assertTrue(game.isFinishing());
	}

	@Test
	public void lifecycleRunsAudioAndTheFloatView() throws Exception
	{
		ActivityController<GameActivity> game = GameScreen.start();
		// The FMOD audio device is running once the screen has started.
		assertTrue(game.get().mFMODAudioDevice.running);
		KakaoDataCenter.clearGameProcessNodes();
		// Node 4 is recorded so that pause and resume toggle the float view between hidden and
		// visible.
		kk("kakao_RecordGameProcess", "{'kakao_Param_Type':'kakao_Execute','kakao_MsgData':'4'}");
		game.pause();
		assertEquals("hidden", EfunPlatform.floatViewState);
		game.stop();
		assertFalse(game.get().mFMODAudioDevice.running);
		game.start().resume();
		assertTrue(game.get().mFMODAudioDevice.running);
		assertEquals("visible", EfunPlatform.floatViewState);
	}

	@Test
	public void closedScreenEndsTheAppThroughTheApplication() throws Exception
	{
		VerifyActivity verify = updater();
		ActivityController<GameActivity> game = GameScreen.start();
		// Finishing and then destroying the screen must end the app exactly once, finish the
		// updater and kill this process.
		game.get().finish();
		assertEquals(1, GameScreen.exits(() -> game.pause().stop().destroy()));
		assertTrue(verify.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
