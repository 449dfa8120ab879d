/*
 * Handler subclass that keeps a reference to UpExamUnitActivity and passes every message unchanged
 * to Handler's default handling, which does nothing.
 */
package com.dormerel.pephelp.upexam;

import android.os.Handler;
import android.os.Message;

/**
 * Holds the unit activity. Every message only goes to the base Handler.
 */
final class UpExamUnitHandler extends Handler {

	final UpExamUnitActivity activity;

	UpExamUnitHandler(UpExamUnitActivity upExamUnitActivity) {
		this.activity = upExamUnitActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
