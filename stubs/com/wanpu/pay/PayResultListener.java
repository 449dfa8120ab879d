/*
 * Stand-in for the billing service's result callback (not the real SDK).
 */
package com.wanpu.pay;

import android.content.Context;

public interface PayResultListener {

	void onPayFinish(Context context, String orderId, int resultCode, String resultString,
			int payType, float amount, String extra);
}
