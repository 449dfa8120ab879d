/*
 * Ties call-state changes to the player screen's playback. Callbacks arrive only after this
 * listener is registered through TelephonyManager.listen for call-state events, and the incoming
 * number is never used.
 */
package com.dormerel.pephelp.books;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PlayerNewPhoneStateListener extends PhoneStateListener {
    PlayerNewPhoneStateListener(PlayerBooksActivityNew activity) {
        this.activity = activity;
    }

    public final void onCallStateChanged(int state, String incomingNumber) {
        // Only ringing pauses playback. Other states, including the return to idle, do not resume
        // it.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // 来电暂停播放
                activity.pausePlayback();
                break;
            default:
                // An outgoing call goes straight to offhook and so does not pause playback.
                break;
        }
    }

    final PlayerBooksActivityNew activity;
}
