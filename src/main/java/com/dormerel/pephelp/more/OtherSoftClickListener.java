/*
 * Opens OtherSoftActivity on click via MoreInfoActivity.startPageFromParent, with null as the
 * first argument.
 */
package com.dormerel.pephelp.more;

import android.view.View;

final class OtherSoftClickListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	OtherSoftClickListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startPageFromParent(null, OtherSoftActivity.class);
	}

}
