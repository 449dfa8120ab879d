/*
 * Listens to call-state changes for the listening player; only ringing acts, and nothing here
 * resumes playback when the call ends.
 */
package com.dormerel.pephelp.zong;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class ListenPhoneStateListener extends PhoneStateListener {

	final ListenPlayerActivity activity;

	ListenPhoneStateListener(ListenPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		// On ringing, playback pauses (pausePlayback shows the play icon and pauses).
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			activity.pausePlayback();
			break;
		default:
			break;
		}
	}
}
