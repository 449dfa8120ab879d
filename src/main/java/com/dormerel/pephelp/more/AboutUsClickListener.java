/*
 * Opens AboutUsActivity on click by calling the owning MoreInfoActivity's startPageFromParent,
 * with null as the first argument.
 */
package com.dormerel.pephelp.more;

import android.view.View;

final class AboutUsClickListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	AboutUsClickListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startPageFromParent(null, AboutUsActivity.class);
	}

}
