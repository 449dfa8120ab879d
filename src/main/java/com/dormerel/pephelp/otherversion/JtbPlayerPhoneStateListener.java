package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;

/**
 * Pauses on state 1, which is TelephonyManager.CALL_STATE_RINGING. Idle and off-hook do nothing,
 * so playback is not resumed after a call.
 */
final class JtbPlayerPhoneStateListener extends PhoneStateListener {

	final JtbPlayerBooksActivity activity;

	private JtbPlayerPhoneStateListener(JtbPlayerBooksActivity jtbPlayerBooksActivity) {
		this.activity = jtbPlayerBooksActivity;
	}

	/**
	 * The byte argument is ignored.
	 */
	JtbPlayerPhoneStateListener(JtbPlayerBooksActivity jtbPlayerBooksActivity, byte b) {
		this(jtbPlayerBooksActivity);
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			case 0:
				break;
			case 1:
				activity.pausePlayback();
				break;
			case 2:
				break;
			default:
				break;
		}
	}
}
