/*
 * Click handler that only cancels the owning helper's current dialog, with no callback to the
 * helper.
 */
package com.dormerel.pephelp.common;

import android.view.View;

final class CancelDialogListener implements android.view.View.OnClickListener {
	final CommonDialogHelper owner;
	
	CancelDialogListener(CommonDialogHelper helper) {
		owner = helper;
	}

	@Override
	public final void onClick(View view) {
		owner.dialog.cancel();
	}
}
