package com.dormerel.pephelp.otherversion;

import android.telephony.PhoneStateListener;

final class SanPhoneStateListener extends PhoneStateListener {
    final HjbPlayerBooksActivity_san activity;

    private SanPhoneStateListener(HjbPlayerBooksActivity_san activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is unused; it only selects this constructor.
     */
    SanPhoneStateListener(HjbPlayerBooksActivity_san activity, byte ignored) {
        this(activity);
    }

    /**
     * State 1 is TelephonyManager.CALL_STATE_RINGING. Playback pauses when a call rings, and other
     * states change nothing.
     */
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case 1:
                this.activity.pausePlayback();
            default:
        }
    }
}
