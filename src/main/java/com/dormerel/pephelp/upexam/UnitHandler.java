package com.dormerel.pephelp.upexam;

import android.os.Handler;
import android.os.Message;

/**
 * Holds the unit activity. Every message only goes to the base Handler.
 */
final class UnitHandler extends Handler {

	final UpExamUnitActivity activity;

	UnitHandler(UpExamUnitActivity upExamUnitActivity) {
		this.activity = upExamUnitActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		int what = msg.what;
	}
}
