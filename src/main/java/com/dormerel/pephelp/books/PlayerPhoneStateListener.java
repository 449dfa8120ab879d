/*
 * Pauses the player activity's playback when the phone starts ringing.
 */
package com.dormerel.pephelp.books;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Only call state 1, which is TelephonyManager.CALL_STATE_RINGING, reaches pausePlayback. Other
 * states are ignored.
 */
final class PlayerPhoneStateListener extends PhoneStateListener {
    final PlayerBooksActivity activity;

    PlayerPhoneStateListener(PlayerBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        // Nothing in this listener restarts playback once the call is answered or ends.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                this.activity.pausePlayback();
                return;
        }
    }

}
