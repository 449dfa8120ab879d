/*
 * Click handler that cancels the owning helper's current dialog; showTipDialog uses it for its
 * single button.
 */
package com.dormerel.pephelp.common;

import android.view.View;

final class CloseDialogListener implements android.view.View.OnClickListener {
	final CommonDialogHelper owner;
	
	CloseDialogListener(CommonDialogHelper helper) {
		owner = helper;
	}

	@Override
	public final void onClick(View view) {
		owner.dialog.cancel();
	}
}
