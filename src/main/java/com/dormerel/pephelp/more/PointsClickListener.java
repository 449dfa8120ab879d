/*
 * Opens PointsActivity on click via MoreInfoActivity.startPageFromParent, with null as the first
 * argument.
 */
package com.dormerel.pephelp.more;

import android.view.View;

final class PointsClickListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	PointsClickListener(MoreInfoActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.startPageFromParent(null, PointsActivity.class);
	}

}
