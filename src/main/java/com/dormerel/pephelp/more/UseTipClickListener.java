/*
 * Opens UseTipActivity on click through MoreInfoActivity.startPageFromParent, with null as the
 * first argument.
 */
package com.dormerel.pephelp.more;

import android.view.View;

final class UseTipClickListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	UseTipClickListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startPageFromParent(null, UseTipActivity.class);
	}

}
