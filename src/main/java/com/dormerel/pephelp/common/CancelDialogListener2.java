package com.dormerel.pephelp.common;

import android.view.View;

/**
 * Closes through dismiss(), so a subclass override of dismiss takes effect.
 */
final class CancelDialogListener2 implements android.view.View.OnClickListener {
	final CommonDialogHelper owner;
	
	CancelDialogListener2(CommonDialogHelper commonDialogEntity) {
		owner = commonDialogEntity;
	}

	@Override
	public final void onClick(View view) {
		owner.dismiss();
	}
}
