/*
 * Handles message 10, which HomeGroupLoadTask posts once the splash delay ends, to finish the home
 * screen's startup. It hides the splash layout, selects the first bottom tab, requests points when
 * fewer than 2 are stored, and sets the night and version badges from preferences. It shows the
 * version tip once and then calls checkVersion.
 */
package com.dormerel.pephelp;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.waps.AppConnect;

import com.dormerel.pephelp.common.Constants;

final class HomeGroupHandler extends Handler {
	final HomeGroupActivity activity;

	HomeGroupHandler(HomeGroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		default:
			return;
		case 10:
			this.activity.baseStartLayout.setVisibility(View.GONE);

			this.activity.onClick(this.activity.bottomBarLayout1);
			// A missing points value counts as 0, so points are requested until at least 2 are
			// stored.
			if (this.activity.prefs.getInt("mypoints_pephelp", 0) < 2)
				AppConnect.getInstance(this.activity).getPoints(
						this.activity);

			// Both badge flags default to true, so the badges show until something stores false.
			if (this.activity.prefs.getBoolean("click_night", true)) {
				this.activity.topbarLeftNightTag
						.setVisibility(View.VISIBLE);
			} else {

				this.activity.topbarLeftNightTag.setVisibility(View.GONE);
			}
			if (this.activity.prefs.getBoolean(Constants.updateVersionKey,
					true)) {
				this.activity.versionNewTag.setVisibility(View.VISIBLE);
			} else {

				this.activity.versionNewTag.setVisibility(View.GONE);
			}

			if (this.activity.prefs.getBoolean(
					Constants.updateBookVersionKey, true) == true) {
				// The flag is committed as false before the tip is shown, so the tip appears only
				// on the first run that finds it missing or true.
				this.activity.prefs.edit()
						.putBoolean(Constants.updateBookVersionKey, false)
						.commit();
				this.activity
						.showMessage(this.activity.getResources().getString(
								R.string.version_tip), "我知道了");
			}

			this.activity.checkVersion();
		}
	}
}
