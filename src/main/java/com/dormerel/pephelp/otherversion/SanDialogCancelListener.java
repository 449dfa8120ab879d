/*
 * Click handler for a dialog's cancel button. It closes the dialog, then resumes the activity's
 * playback if its wasPlaying flag is set.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;

final class SanDialogCancelListener implements View.OnClickListener {
    final HjbPlayerBooksActivity_san activity;
    private final Dialog dialog;

    SanDialogCancelListener(HjbPlayerBooksActivity_san activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        this.dialog.cancel();
        if (this.activity.wasPlaying) {
            this.activity.resumePlayback();
        }
    }
}
