/*
 * Robolectric test that round-trips values through b. It reads two strings for the app context,
 * checks the starting state, saves two values with a(context) and reads them back through a_2 with
 * the same strings. Finally it calls b.d() and expects the second value to be gone.
 */
package com.alipay.sdk.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class bTest {

	@Test
	public void storesLoadsAndDeletesItsIds() {
		Context context = RuntimeEnvironment.getApplication();
		String deviceId = com.alipay.sdk.j.b.a(context).a();
		String seed = com.alipay.sdk.j.b.a(context).b();

		b ids = b.c();
		// nothing stored yet: c is made from the clock, at most 10 hex digits
		assertTrue(ids.b().matches("[0-9a-f]{1,10}"));
		assertNull(ids.a());
		// Before the test saves anything, the generated value must already match what a_2 reads
		// back under deviceId and seed.
		assertEquals(ids.b(), new a_2(context).c(deviceId, seed));

		ids.a("order");
		ids.b("seed2");
		// a(context) runs after both setters, so both values are expected back below.
		ids.a(context);
		assertEquals("order", new a_2(context).b(deviceId, seed));
		assertEquals("seed2", new a_2(context).c(deviceId, seed));

		// After b.d(), reading with the same strings must give null.
		b.d();
		assertNull(new a_2(context).c(deviceId, seed));
	}
}
