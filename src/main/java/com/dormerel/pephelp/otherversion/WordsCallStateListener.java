/*
 * Telephony listener that pauses word playback when the phone starts ringing. Nothing here resumes
 * playback once the call ends.
 */
package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class WordsCallStateListener extends PhoneStateListener {
	final PlayerWordsActivity activity;
	WordsCallStateListener(PlayerWordsActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		// Only CALL_STATE_RINGING is acted on. Idle and off-hook states do nothing.
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			activity.pausePlayback();
			break;
		default:
			break;
		}
	}
}
