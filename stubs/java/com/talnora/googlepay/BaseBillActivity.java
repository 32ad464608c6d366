// Stand-in for the platform SDK's store billing screen base: plain replacement so the app's code runs; not the real SDK.
// No store is reached: a purchase answers unpaid unless a test has called setPaid(true).
package com.talnora.googlepay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talnora.googlepay.bean.GoogleOrderBean;
import com.talnora.googlepay.bean.WebOrderBean;
import com.talnora.os.callback.OnPayListener;

import java.util.List;

public abstract class BaseBillActivity extends Activity {
	private static OnPayListener payListener;
	private static boolean paid = false;
	private String payPreferredUrl;
	private String paySpareUrl;

	/** Kept for the next purchase; the platform sets it before it opens the billing screen. */
	public static void setPayListener(OnPayListener listener) {
		payListener = listener;
	}

	/** For tests: whether the next purchases answer paid (OnSuccess) instead of unpaid (OnOthers). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGoogleOrderBean();
		initWebOrderBean();
		initSku();
		initPay();
	}

	protected abstract GoogleOrderBean initGoogleOrderBean();

	protected abstract WebOrderBean initWebOrderBean();

	protected abstract List<String> initSku();

	protected abstract void initPay();

	protected void startPurchase(String sku) {
		Log.i("platform", "purchase " + sku + (paid ? ": paid" : ": unpaid"));
		if (payListener != null) {
			if (paid) {
				payListener.OnSuccess();
			} else {
				payListener.OnOthers();
			}
		}
		finish();
	}

	protected void setPayPreferredUrl(String url) {
		payPreferredUrl = url;
	}

	protected void setPaySpareUrl(String url) {
		paySpareUrl = url;
	}
}
