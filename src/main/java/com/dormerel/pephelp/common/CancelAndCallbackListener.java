/*
 * Click handler that cancels the owning helper's current dialog, then passes that same dialog to
 * the helper's onDialogAction callback.
 */
package com.dormerel.pephelp.common;

import android.view.View;

final class CancelAndCallbackListener implements android.view.View.OnClickListener {
	final CommonDialogHelper owner;
	
	CancelAndCallbackListener(CommonDialogHelper helper) {
		owner = helper;
	}

	@Override
	public final void onClick(View view) {
		owner.dialog.cancel();
		owner.onDialogAction(owner.dialog);
	}
}
