/*
 * Turns off a hint when clicked. It commits false under Constants.moveNewTagKey, then calls
 * MoreInfoActivity.disableHint to update the screen.
 */
package com.dormerel.pephelp.more;

import android.view.View;

import com.dormerel.pephelp.common.Constants;

final class DisableHintListener implements
		View.OnClickListener {

	final MoreInfoActivity activity;
	
	DisableHintListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// commit writes synchronously, so the flag is already stored by the time disableHint runs.
		activity.prefs.edit().putBoolean(Constants.moveNewTagKey, false).commit();
		activity.disableHint();
	}
  	
}
