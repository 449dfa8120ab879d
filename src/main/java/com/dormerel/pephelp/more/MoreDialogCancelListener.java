/*
 * Cancels the Dialog given to the constructor when the view is clicked, so each instance belongs
 * to exactly one dialog.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.view.View;

final class MoreDialogCancelListener implements View.OnClickListener {

	final MoreInfoActivity activity;
	private final Dialog dialog;

	MoreDialogCancelListener(MoreInfoActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
