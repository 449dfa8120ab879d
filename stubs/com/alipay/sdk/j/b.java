/*
 * Stand-in for the payment library's device-id source that com.alipay.sdk.i.b calls (not the real
 * library): a() is the device's name, b() its model name, used as the seed.
 */
package com.alipay.sdk.j;

import android.content.Context;
import android.os.Build;

public final class b {

	private static final b instance = new b();

	public static b a(Context context) {
		return instance;
	}

	public String a() {
		return Build.DEVICE;
	}

	public String b() {
		return Build.MODEL;
	}
}
