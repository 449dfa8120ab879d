/*
 * Pauses the main player when a call starts ringing; other call states are ignored, and nothing
 * here resumes playback afterwards.
 */
package com.dormerel.pephelp.zong;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PlayerZongPhoneStateListener extends PhoneStateListener {

	final PlayerZongActivity activity;

	PlayerZongPhoneStateListener(PlayerZongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		// Only CALL_STATE_RINGING is acted on: playback pauses.
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			activity.pausePlayback();
			break;
		default:
			break;
		}
	}
}
