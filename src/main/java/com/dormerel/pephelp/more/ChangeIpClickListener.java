/*
 * Hands every tap to MoreInfoActivity and keeps no state besides that activity reference.
 */
package com.dormerel.pephelp.more;

import android.view.View;

final class ChangeIpClickListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	ChangeIpClickListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Opens the server-switch dialog.
		activity.showChangeIpDialog();
	}

}
