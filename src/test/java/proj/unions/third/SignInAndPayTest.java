/*
 * Tests sign-in and payment against the platform stubs. Sign-in tests build ThirdLoginActivity and
 * then check that an Updater started beforehand reports 103. Payment tests pass a bundle to
 * ThirdMrg.doPay and open the BillingActivity intent that the plain activity `game` records. The
 * stubs, GameActivity and KK keep static state between tests, so reset puts it back before each
 * test.
 */
package proj.unions.third;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.talnora.googlepay.BaseBillActivity;
import com.talnora.os.entrance.EfunPlatform;
import com.talnora.os.google.BillingActivity;
import com.talnora.os.listeners.EventListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import proj.syjt.GameActivity;
import proj.unions.ThirdMrg;
import proj.unions.Updater;
import proj.unions.kakao.KK;
import proj.unions.kakao.KakaoDataCenter;

@RunWith(RobolectricTestRunner.class)
public class SignInAndPayTest
{
	/**
	 * Its shadow records each activity started from it, and billing() reads that record.
	 */
	private Activity game;

	@Before
	public void reset()
	{
		EfunPlatform.setLoginCode("1000");
		BaseBillActivity.setPaid(false);
		GameActivity.nameP = "";
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Makes the fresh plain activity the current one for KK, so each test starts from a new
		// activity.
		KK.getInstance().setCurActivity(game);
	}

	@Test
	public void signInEntersGameWithTheSession() throws Exception
	{
		Updater updater = Updater.start();
		Robolectric.buildActivity(ThirdLoginActivity.class).setup();
		assertTrue(updater.got(103));
		// The stub signs in with userId, timestamp and a hex hash, so nameP looks like
		// "10000001#123#5f3a". Group 1 ("10000001") must match the sid.
		Matcher session = Pattern.compile("(\\d+)#\\d+#[0-9a-f]+").matcher(GameActivity.nameP);
		assertTrue(GameActivity.nameP, session.matches());
		assertEquals(session.group(1), KakaoDataCenter.getSid());
	}

	@Test
	public void refusedSignInOffersRetry() throws Exception
	{
		Updater updater = Updater.start();
		// The stub answers any code other than "1000" with no user id, timestamp or sign.
		EfunPlatform.setLoginCode("1101");
		Robolectric.buildActivity(ThirdLoginActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("", GameActivity.nameP);
		// The code is set back before the retry click, so that the retried sign-in succeeds.
		EfunPlatform.setLoginCode("1000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(updater.got(103));
	}

	@Test
	public void billingScreenShowsTheOfferAndCancels()
	{
		SDKFunc.getInstance().setLanguage();
		// Fields split on '#'. The fifth field, 50, shows as the runestone count and the sixth, 5,
		// as the money.
		BillingActivity billing = billing("1#se.sezg.5usd#x#y#50#5");
		assertEquals("5", text(billing, "money_text_view"));
		assertEquals("50", text(billing, "runestone_text_view"));
		assertEquals("Confirm your purchase", text(billing, "text_one"));
		assertEquals("Buy", text(billing, "enter"));
		click(billing, "cancelLayout");
		assertTrue(billing.isFinishing());
	}

	@Test
	public void buyEndsUnpaidUnlessTheStorePays()
	{
		// A first field of "2" still opens billing. With the store unpaid, buying finishes the
		// screen and shows no toast.
		BillingActivity billing = billing("2#se.sezg.5usd#x#y#50#5");
		click(billing, "enterLayout");
		assertTrue(billing.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// With paid set, the stub calls OnSuccess, and the app answers with the success toast. The
		// finally block clears paid because the flag is static.
		BaseBillActivity.setPaid(true);
		try
		{
			click(billing("1#se.sezg.5usd#x#y#50#5"), "enterLayout");
			assertEquals("Top-up success!", ShadowToast.getTextOfLatestToast());
		}
		finally
		{
			BaseBillActivity.setPaid(false);
		}
	}

	@Test
	public void badPayMessagesOpenNoPurchase()
	{
		// The three messages are one with five fields, one with an empty sixth field, and one
		// whose first field is 3. None of them may start an activity.
		for (String bad : new String[] { "1#se.sezg.5usd#x#y#50", "1#se.sezg.5usd#x#y#50#", "3#se.sezg.5usd#x#y#50#5" })
		{
			pay(bad);
			assertNull(bad, shadowOf(game).getNextStartedActivity());
		}
		try
		{
			// With an empty sku, the billing intent is still started, since the assertion in
			// billing() passes. Building the screen then throws, with a message that begins with
			// the extra's name.
			billing("1##x#y#50#5");
			fail();
		}
		catch (RuntimeException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("paramSku"));
		}
	}

	@Test
	public void adsListenerKeepsTheLastLoginTime()
	{
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences push = app.getSharedPreferences("efun_push", 0);
		long before = System.currentTimeMillis();
		// State 1 is the value the sign-in stub passes on success. The listener must store the
		// time in the "efun_push" preferences.
		new EventListener().loginEvent(app, 1);
		assertTrue(push.getLong("last_login_time", 0) >= before);
	}

	private void pay(String extra)
	{
		Bundle bundle = new Bundle();
		bundle.putString("KEY_ROLEID", "7");
		bundle.putString("KEY_SERVERID", "1");
		bundle.putString("KEY_EXTRA_MSG", extra);
		ThirdMrg.getInstance().doPay(game, bundle);
	}

	/**
	 * Takes the started intent off the queue and checks its target. The screen is then built from
	 * that intent, so its extras reach onCreate.
	 */
	private BillingActivity billing(String extra)
	{
		pay(extra);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
	}

	/**
	 * Views are looked up by resource name at run time, and getIdentifier gives 0 for an unknown
	 * name.
	 */
	private static int id(Activity activity, String name)
	{
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private static String text(Activity activity, String name)
	{
		return ((TextView) activity.findViewById(id(activity, name))).getText().toString();
	}

	private static void click(Activity activity, String name)
	{
		activity.findViewById(id(activity, name)).performClick();
	}
}
