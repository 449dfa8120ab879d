/*
 * Payment result listener for PointsActivity. On code 0 it closes the pay view, credits points for
 * the paid money, commits the payLargeUserKey flag, confirms the order, then posts message 0 to
 * the activity's handler. Any other code shows resultString as a toast.
 */
package com.dormerel.pephelp.more;

import android.content.Context;

import com.dormerel.pephelp.common.Constants;
import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;

final class PayResultCallback implements PayResultListener {

	final PointsActivity activity;

	PayResultCallback(PointsActivity a) {
		activity = a;
	}

	@Override
	public void onPayFinish(Context capp, String orderId, int resultCode,
			String resultString, int incType, float money, String extra) {
		// a result code of 0 means the payment went through
		if (resultCode == 0) {
			PayConnect.getInstance(activity).closePayView(capp);
			activity.awardPointsForAmount(money);
			activity.prefs.edit().putBoolean(Constants.payLargeUserKey, true).commit();
			// The order is confirmed only after the points and the flag are saved.
			PayConnect.getInstance(activity).confirm(orderId, incType);
			activity.handler.obtainMessage(0).sendToTarget();
		} else {
			activity.showToast(resultString);
		}
	}

}
