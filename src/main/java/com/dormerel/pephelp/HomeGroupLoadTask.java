/*
 * Startup work for HomeGroupActivity that initialises the database, loads the saved page into
 * pendingTab, and then posts message 10 to the activity's handler after a splash delay.
 */
package com.dormerel.pephelp;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;
import com.dormerel.pephelp.common.DbInitializer;

final class HomeGroupLoadTask implements Runnable {
	final HomeGroupActivity activity;

	HomeGroupLoadTask(HomeGroupActivity activity) {
		this.activity = activity;

	}

	@Override
	public final void run() {

		// Any failure here is only printed, so message 10 is still posted and the splash always
		// closes.
		try {

			DbInitializer.initDatabase(this.activity.context);

			HomeGroupActivity.pendingTab = CommonUtils.readSavedPage();
		} catch (Exception e) {
			// startup continues even if initialisation fails
			e.printStackTrace();
		}
		
		// the splash stays longer on the very first start
		int delayMillis = 1800;
		// A first start, with the flag missing or true, waits 3000 ms rather than 1800 and clears
		// the flag so later starts use 1800. Null prefs keep 1800.
		if ((this.activity.prefs != null)
				&& (this.activity.prefs.getBoolean(
						Constants.firstOpenStartKey, true))) {
			delayMillis = 3000;
			this.activity.prefs.edit()
					.putBoolean(Constants.firstOpenStartKey, false).commit();
		}
		this.activity.handler.sendEmptyMessageDelayed(10, delayMillis);
	}
}
