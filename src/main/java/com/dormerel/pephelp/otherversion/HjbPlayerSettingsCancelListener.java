/*
 * Cancel action for the player settings dialog. It holds the dialog to close and the activity
 * whose wasPlaying flag decides whether audio resumes. No preference is written on this path.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;

final class HjbPlayerSettingsCancelListener implements View.OnClickListener {
    final HjbPlayerBooksActivity activity;
    private final Dialog dialog;

    HjbPlayerSettingsCancelListener(HjbPlayerBooksActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog and resumes audio only when wasPlaying is set, so a paused player stays
     * paused.
     */
    public final void onClick(View v) {
        this.dialog.cancel();
        if (this.activity.wasPlaying) {
            this.activity.playAudio();
        }
    }
}
