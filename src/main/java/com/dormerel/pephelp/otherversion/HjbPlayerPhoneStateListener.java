/*
 * Listens for phone call state changes and pauses the book player's audio when the phone rings;
 * nothing here ever resumes playback.
 */
package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class HjbPlayerPhoneStateListener extends PhoneStateListener {
    final HjbPlayerBooksActivity activity;

    HjbPlayerPhoneStateListener(HjbPlayerBooksActivity activity) {
        this.activity = activity;
    }

    /**
     * Audio pauses when a call rings, and other states leave playback as it is.
     */
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                this.activity.pauseAudio();
            default:
        }
    }
}
