package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class YiqiRjbPlayerPhoneStateListener extends PhoneStateListener {

	final YiqiRjbPlayerBooksActivity activity;

	private YiqiRjbPlayerPhoneStateListener(YiqiRjbPlayerBooksActivity playerBooksActivity) {
		this.activity = playerBooksActivity;
	}

	/**
	 * The byte argument is ignored. It only provides a package-visible constructor alongside the
	 * private one.
	 */
	YiqiRjbPlayerPhoneStateListener(YiqiRjbPlayerBooksActivity playerBooksActivity, byte unused) {
		this(playerBooksActivity);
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
