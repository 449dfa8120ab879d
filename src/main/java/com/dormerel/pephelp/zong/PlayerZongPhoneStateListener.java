package com.dormerel.pephelp.zong;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PlayerZongPhoneStateListener extends PhoneStateListener {

	final PlayerZongActivity activity;

	private PlayerZongPhoneStateListener(PlayerZongActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored. It only picks this package-visible constructor over the
	 * private one.
	 */
	PlayerZongPhoneStateListener(PlayerZongActivity activity, byte unused) {
		this(activity);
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
