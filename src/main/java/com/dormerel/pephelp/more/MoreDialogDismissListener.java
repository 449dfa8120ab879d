/*
 * Cancels the activity's pathDialog on click. The field is read at click time instead of being
 * captured.
 */
package com.dormerel.pephelp.more;

import android.view.View;

final class MoreDialogDismissListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	MoreDialogDismissListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pathDialog.cancel();
	}

}
