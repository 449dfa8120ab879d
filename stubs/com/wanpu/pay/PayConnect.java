/*
 * Stand-in for the billing service (not the real SDK, which is not rebuilt here). pay() answers
 * unpaid (a non-zero result code) unless a test's own call to answerPaid(true) has set it to answer
 * paid; nothing in the app calls answerPaid.
 */
package com.wanpu.pay;

import android.content.Context;
import android.provider.Settings;

public class PayConnect {

	public static final int UNPAID = -1;

	private static final PayConnect instance = new PayConnect();

	private static boolean paid;

	public static PayConnect getInstance(Context context) {
		return instance;
	}

	/** For tests only. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void pay(Context context, String orderId, String userId, float price, String goodsName,
			String goodsDesc, String notifyUrl, PayResultListener listener) {
		if (paid) {
			listener.onPayFinish(context, orderId, 0, "支付成功", 0, price, "");
		} else {
			listener.onPayFinish(context, orderId, UNPAID, "未支付", 0, price, "");
		}
	}

	public void closePayView(Context context) {
	}

	public void confirm(String orderId, int payType) {
	}
}
