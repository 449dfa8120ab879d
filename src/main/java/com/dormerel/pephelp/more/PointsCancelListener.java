/*
 * Closes the Dialog passed to the constructor when the view is clicked, and does nothing else.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.view.View;

final class PointsCancelListener implements View.OnClickListener {

	final PointsActivity activity;
	private final Dialog dialog;

	PointsCancelListener(PointsActivity a, Dialog d) {
		this.activity = a;
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
