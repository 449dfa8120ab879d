/*
 * Night-menu choice that stores night_day as 2 in preferences, reapplies the colours through
 * updateThemeColors and then closes the night popup.
 */
package com.dormerel.pephelp;

import android.view.View;

final class HomeGroupNightAutoListener implements View.OnClickListener {
	final HomeGroupActivity activity;

	HomeGroupNightAutoListener(HomeGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.prefs.edit().putInt("night_day", 2).commit();
		this.activity.updateThemeColors();

		this.activity.nightPopup.dismiss();
	}
}
