/*
 * Dialog helper for HomeGroupActivity whose action cancels the dialog and then finishes the
 * activity, closing the home screen.
 */
package com.dormerel.pephelp;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class HomeGroupExitDialog extends CommonDialogHelper {
	final HomeGroupActivity activity;

	HomeGroupExitDialog(HomeGroupActivity activity,
			Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		// The dialog is cancelled before finish so it is not left showing over a closing activity.
		dialog.cancel();
		this.activity.finish();
	}
}
