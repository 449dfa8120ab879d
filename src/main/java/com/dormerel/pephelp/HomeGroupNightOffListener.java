/*
 * Night-menu choice that stores night_day as 0 in preferences, reapplies the colours through
 * updateThemeColors and then closes the night popup.
 */
package com.dormerel.pephelp;

import android.view.View;

final class HomeGroupNightOffListener implements View.OnClickListener {
	final HomeGroupActivity activity;

	HomeGroupNightOffListener(HomeGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.prefs.edit().putInt("night_day", 0).commit();
		this.activity.updateThemeColors();
		this.activity.nightPopup.dismiss();
	}
}
