/*
 * Listens for phone call state changes and pauses the book player when the phone rings. Nothing
 * here resumes playback after the call ends.
 */
package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class YiqiRjbPlayerPhoneStateListener extends PhoneStateListener {

	final YiqiRjbPlayerBooksActivity activity;

	YiqiRjbPlayerPhoneStateListener(YiqiRjbPlayerBooksActivity playerBooksActivity) {
		this.activity = playerBooksActivity;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		// Only a ringing call pauses playback. Off-hook and idle states do nothing.
		case TelephonyManager.CALL_STATE_RINGING:
			activity.pausePlayback();
			break;
		default:
			break;
		}
	}

}
