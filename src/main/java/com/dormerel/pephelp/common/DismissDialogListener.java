/*
 * Click listener that only calls dismiss() on its owning CommonDialogHelper. A click handled here
 * never reaches onDialogAction.
 */
package com.dormerel.pephelp.common;

import android.view.View;

/**
 * Closes through dismiss(), so a subclass override of dismiss takes effect.
 */
final class DismissDialogListener implements android.view.View.OnClickListener {
	final CommonDialogHelper owner;
	
	DismissDialogListener(CommonDialogHelper helper) {
		owner = helper;
	}

	@Override
	public final void onClick(View view) {
		owner.dismiss();
	}
}
