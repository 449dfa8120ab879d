/*
 * Stand-in for the payment library's context holder that com.alipay.sdk.i.b calls (not the real
 * library): a() gives the one instance, b() the running application's context.
 */
package com.alipay.sdk.h;

import android.app.ActivityThread;
import android.content.Context;

public final class a_2 {

	private static final a_2 instance = new a_2();

	public static a_2 a() {
		return instance;
	}

	public Context b() {
		return ActivityThread.currentApplication();
	}
}
