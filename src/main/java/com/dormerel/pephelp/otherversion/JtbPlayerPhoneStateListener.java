/*
 * Listens to call state for the book player. Only a ringing call has an effect, and it pauses
 * playback through the activity.
 */
package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses on TelephonyManager.CALL_STATE_RINGING. Idle and off-hook do nothing,
 * so playback is not resumed after a call.
 */
final class JtbPlayerPhoneStateListener extends PhoneStateListener {

	final JtbPlayerBooksActivity activity;

	JtbPlayerPhoneStateListener(JtbPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		// incomingNumber is never read.
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				activity.pausePlayback();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			default:
				break;
		}
	}
}
