/*
 * Pauses the activity's playback whenever the phone starts ringing.
 */
package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class SanPhoneStateListener extends PhoneStateListener {
    final HjbPlayerBooksActivity_san activity;

    SanPhoneStateListener(HjbPlayerBooksActivity_san activity) {
        this.activity = activity;
    }

    /**
     * Playback pauses when a call rings, and other states change nothing.
     */
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                this.activity.pausePlayback();
            // No break follows the pause, so ringing falls into the empty default, which does
            // nothing.
            default:
        }
    }
}
