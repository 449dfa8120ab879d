/*
 * Click handler that passes the owning helper's current dialog to onDialogAction without closing
 * it, so closing is left to the callback.
 */
package com.dormerel.pephelp.common;

import android.view.View;

final class ConfirmDialogListener implements android.view.View.OnClickListener {
	final CommonDialogHelper owner;
	
	ConfirmDialogListener(CommonDialogHelper helper) {
		owner = helper;
	}

	@Override
	public final void onClick(View view) {
		owner.onDialogAction(owner.dialog);
	}
}
