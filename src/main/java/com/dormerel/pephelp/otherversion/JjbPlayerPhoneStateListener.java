/*
 * Listens for telephony call state changes and pauses the activity's audio when the phone starts
 * ringing.
 */
package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Only a ringing call suspends audio. The idle and off-hook states do nothing, so audio is not
 * resumed here.
 */
final class JjbPlayerPhoneStateListener extends PhoneStateListener {
	
	final JjbPlayerBooksActivity activity;
	
	JjbPlayerPhoneStateListener(JjbPlayerBooksActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		
		// incomingNumber is ignored. Unknown states fall to default and do nothing, just like idle
		// and off-hook.
		switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: {
				
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				
				break;
			}
			case TelephonyManager.CALL_STATE_RINGING: {
				
				activity.pauseAudio();
				break;
			}
			default: {
				
				break;
			}
		}
	}
}
