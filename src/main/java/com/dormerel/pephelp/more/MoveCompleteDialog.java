package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class MoveCompleteDialog extends CommonDialogHelper {

	final MoveResultHandler handler;

	MoveCompleteDialog(MoveResultHandler h, Context c) {
		super(c);
		handler = h;
	}

	@Override
	public void onDialogAction(Dialog dialog) {
		// Confirming the tip only finishes MoveSdcardActivity; restarting is left to the user.
		handler.activity.finish();
	}

}
