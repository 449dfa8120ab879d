package com.dormerel.pephelp.more;

import android.view.View;

final class MoreActionClickListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	MoreActionClickListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Despite the generic class name, this opens the server-switch dialog.
		activity.showChangeIpDialog();
	}

}
