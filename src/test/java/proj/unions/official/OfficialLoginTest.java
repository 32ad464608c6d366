/*
 * Robolectric tests of OfficialLoginActivity, the account login and registration screen. Before
 * each test the host server gets the account player01/secret01 and the Updater double is
 * installed. A successful login or registration shows up as code 103 at the updater and a finished
 * login screen, with entries saved in the "login_data" preferences under "name", "pw",
 * "login_s_<name>" and "needsave". Views are found by position: content child 0 is the login
 * layer, child 1 the registration layer, and the child indexes are the ones that logIn and
 * register use.
 */
package proj.unions.official;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import proj.host.Host;
import proj.syjt.GameActivity;
import proj.unions.Updater;

@RunWith(RobolectricTestRunner.class)
public class OfficialLoginTest
{
	private Updater updater;
	private SharedPreferences saved;
	private OfficialLoginActivity login;

	@Before
	public void start() throws Exception
	{
		Host.server().addAccount("player01", "secret01");
		updater = Updater.start();
		// These are the preferences the screen reads and writes, opened here through the updater's
		// context so the test can seed and inspect them.
		saved = updater.activity.getSharedPreferences("login_data", 0);
	}

	@Test
	public void logInWithAGoodOrAWrongPassword()
	{
		open();
		logIn("player01", "wrong01");
		// A wrong password shows this toast and never reaches the updater.
		assertTrue(toast("密码账号错误."));
		assertFalse(updater.codes.contains(103));
		logIn("player01", "secret01");
		assertTrue(updater.got(103));
		assertTrue(login.isFinishing());
		assertEquals("secret01", saved.getString("login_s_player01", null));
	}

	@Test
	public void historyOffersTheSavedAccounts()
	{
		open();
		// With nothing saved, confirming the history dialog leaves the name field empty.
		view(0, 3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("", text(0, 0));
		// The saved "name" and "pw" prefill the fields, and each "login_s_" entry becomes one item
		// in the history list, two in this case.
		saved.edit().putString("name", "alice01").putString("pw", "alicepw1").putString("login_s_alice01", "alicepw1")
				.putString("login_s_bobby02", "bobbypw2").commit();
		open();
		assertEquals("alice01", text(0, 0));
		assertEquals("alicepw1", text(0, 1));
		view(0, 3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> names = Arrays.asList(shadowOf(dialog).getItems());
		assertEquals(2, names.size());
		// The item is picked by its index because the test does not assume any order for the list.
		shadowOf(dialog).clickOnItem(names.indexOf("bobby02"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bobby02", text(0, 0));
		assertEquals("bobbypw2", text(0, 1));
	}

	@Test
	public void rememberToggleSwapsItsImageAndFlag()
	{
		// With "needsave" set to "1" the remember image is shown; each click swaps the image and
		// writes the opposite flag.
		saved.edit().putString("needsave", "1").commit();
		open();
		View remember = view(0, 2);
		assertSame(OfficialLoginUI.remember, image(remember));
		remember.performClick();
		assertSame(OfficialLoginUI.remember2, image(remember));
		assertEquals("0", saved.getString("needsave", null));
		remember.performClick();
		assertSame(OfficialLoginUI.remember, image(remember));
		assertEquals("1", saved.getString("needsave", null));
	}

	@Test
	public void oneClickRegistrationSavesTheNewAccount()
	{
		// One-click registration must change qu from "0" to "1".
		GameActivity.qu = "0";
		open();
		view(0, 5).performClick();
		assertTrue(updater.got(103));
		String name = saved.getString("name", "");
		assertFalse(name.isEmpty());
		// The generated account is stored in three places: as "name", as "pw" and under "login_s_"
		// plus the name.
		assertEquals(GameActivity.nameP, name);
		assertEquals(GameActivity.pwP, saved.getString("pw", null));
		assertEquals(GameActivity.pwP, saved.getString("login_s_" + name, null));
		assertEquals("1", GameActivity.qu);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registrationRefusesBadInput()
	{
		openRegistration();
		// Each bad input gets one toast, checked in order: empty name, passwords that differ, name
		// length, password length. For example, "newb1" has 5 characters, which falls outside
		// 6-16.
		register("", "secret01", "secret01");
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		register("newbie01", "secret01", "secret02");
		assertEquals("确认密码和密码输入不相同", ShadowToast.getTextOfLatestToast());
		register("newb1", "secret01", "secret01");
		assertEquals("帐号必需为6-16位字符", ShadowToast.getTextOfLatestToast());
		register("newbie01", "secr1", "secr1");
		assertEquals("密码必需为6-16位字符", ShadowToast.getTextOfLatestToast());
		// Exactly four toasts confirm that each refusal showed exactly one.
		assertEquals(4, ShadowToast.shownToastCount());
	}

	@Test
	public void registrationMakesANewAccountOnce()
	{
		// The name changes from run to run, so the first registration uses a name the server is
		// unlikely to hold already.
		String name = "newbie" + System.nanoTime() % 1000000;
		openRegistration();
		register(name, "secret01", "secret01");
		assertTrue(updater.got(103));
		assertTrue(login.isFinishing());
		// The saved name is polled for up to 10 seconds, since the screen stores it after the
		// registration result has come back.
		assertTrue(Host.waitFor(() -> name.equals(saved.getString("name", null)), 10000));
		// Registering the same name a second time must be refused with the "already exists" toast.
		register(name, "secret01", "secret01");
		assertTrue(toast("帐号已存在,请重新输入"));
	}

	private void open()
	{
		login = Robolectric.buildActivity(OfficialLoginActivity.class).setup().get();
	}

	private void openRegistration()
	{
		open();
		// Child 6 of the login layer opens the registration layer.
		view(0, 6).performClick();
	}

	private View view(int layer, int index)
	{
		ViewGroup content = login.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(layer)).getChildAt(index);
	}

	private String text(int layer, int index)
	{
		return ((EditText) view(layer, index)).getText().toString();
	}

	/**
	 * Each text goes into the field at the matching position in fields, so fields must be at least
	 * as long as texts. The button at go is clicked afterwards.
	 */
	private void submit(int layer, int[] fields, int go, String... texts)
	{
		for (int i = 0; i < texts.length; i++)
		{
			((EditText) view(layer, fields[i])).setText(texts[i]);
		}
		view(layer, go).performClick();
	}

	private void logIn(String name, String pw)
	{
		// In the login layer, fields 0 and 1 hold the name and password, and child 4 submits.
		submit(0, new int[] { 0, 1 }, 4, name, pw);
	}

	private void register(String name, String pw, String again)
	{
		// In the registration layer, fields 0, 2 and 4 hold the name, password and confirmation,
		// and child 6 submits.
		submit(1, new int[] { 0, 2, 4 }, 6, name, pw, again);
	}

	private static Bitmap image(View view)
	{
		// Throws ClassCastException if the background is not a BitmapDrawable.
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	private static boolean toast(String text)
	{
		// The toast is polled because it appears only after the server has replied.
		return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
