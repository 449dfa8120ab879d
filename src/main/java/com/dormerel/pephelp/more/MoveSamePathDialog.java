/*
 * A dialog built with a MoveResultHandler, used only to reach that handler's activity when the
 * user confirms.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class MoveSamePathDialog extends CommonDialogHelper {

	/**
	 * The activity that onDialogAction finishes is reached through this handler.
	 */
	final MoveResultHandler handler;

	MoveSamePathDialog(MoveResultHandler handler, Context context) {
		super(context);
		this.handler = handler;
	}

	@Override
	public void onDialogAction(Dialog dialog) {
		// Confirming the tip only finishes MoveSdcardActivity; restarting is left to the user.
		handler.activity.finish();
	}

}
