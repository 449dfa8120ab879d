/*
 * CommonDialogHelper subclass whose onDialogAction only cancels the dialog it is handed, and which
 * also keeps a reference to an activity.
 */
package com.dormerel.pephelp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class HomeGroupCancelDialog extends CommonDialogHelper {
	final Activity activity;

	HomeGroupCancelDialog(Activity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.cancel();
	}
}
