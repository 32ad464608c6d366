/*
 * Robolectric tests of payment and third-party codes. Engine code 10001 starts BillingActivity
 * with the order in its extras. ThirdMrg.handle passes custom info back through a handler. Login
 * code 10000 answers the engine with nativeOnUI(10009, ...). OrderIdCreator's base-61 conversions
 * are checked to round-trip.
 */
package proj.unions.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static proj.GameScreen.callback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnora.os.entrance.EfunPlatform;
import com.talnora.os.google.BillingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proj.GameScreen;
import proj.unions.ThirdMrg;
import proj.unions.general.OrderIdCreator;
import proj.unions.kakao.KakaoDataCenter;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest
{
	@Test
	public void payCodeOpensBillingWithTheOrder() throws Exception
	{
		GameScreen.start();
		KakaoDataCenter.setSid("sid1");
		long before = System.currentTimeMillis();
		// The last argument is split on '#': "sku.1", 60 and 0.99 become paramSku, paramWing and
		// paramMoney. userId is the sid set above, not a callback argument.
		callback(10001, "role1", "Hero", "9", "s1", "uuid", "12#100", "Gem", "0.99", "g1", "1", "1#sku.1#x#y#60#0.99");
		Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BillingActivity.class.getName(), pay.getComponent().getClassName());
		Bundle extras = pay.getExtras();
		assertEquals("sid1 role1 s1 sku.1 60 0.99 9 Hero", String.join(" ", extras.getString("userId"),
				extras.getString("creditId"), extras.getString("serverCode"), extras.getString("paramSku"),
				extras.getString("paramWing"), extras.getString("paramMoney"), extras.getString("efunLevel"),
				extras.getString("efunRole")));
		String order = extras.getString("remark");
		// The order id is "cZ1DZ" followed by the creation time in milliseconds written in base
		// 61, and the decoded time must fall within the test's own time window.
		assertTrue(order, order.startsWith("cZ1DZ"));
		long time = OrderIdCreator._61to10(order.substring(5));
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test
	public void customInfoKeepsTheFirstFieldAndLoginCodeSignsIn() throws Exception
	{
		List<String> got = new ArrayList<>();
		// Only the text before the first '#' is passed on as KEY_CUSTOMINFO, so "gift#1#2" arrives
		// as "gift" in a message with what 9999.
		ThirdMrg.getInstance().handle(9999, new String[] { "gift#1#2" }, new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				got.add(msg.what + " " + msg.getData().getString("KEY_CUSTOMINFO"));
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("9999 gift"), got);

		GameScreen.start();
		EfunPlatform.setLoginCode("1000");
		int mark = GameScreen.mark();
		callback(10000);
		// Waits for an engine line with this prefix written after the mark, and returns the lines
		// collected.
		String lines = GameScreen.waitEngine(mark, "nativeOnUI(10009");
		assertTrue(lines, lines.contains("nativeOnUI(10009, [\"" + KakaoDataCenter.getSid() + "#"));
	}

	@Test
	public void base61OrderNumbersReadBack()
	{
		// These values include digit-count boundaries in base 61: 60 is the largest one-digit
		// number, 61 the smallest two-digit one and 3721 (61 × 61) the smallest three-digit one.
		// Long.MAX_VALUE checks the top of the range.
		for (long n : new long[] { 0, 9, 10, 35, 36, 60, 61, 3721, 1234567890123L, Long.MAX_VALUE })
		{
			assertEquals(n, OrderIdCreator._61to10(OrderIdCreator._10to61(n)));
		}
	}
}
