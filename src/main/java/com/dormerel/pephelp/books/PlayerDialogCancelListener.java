package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the player dialog. It closes the dialog, then calls startPlayback only when
 * wasPlaying is set.
 */
final class PlayerDialogCancelListener implements View.OnClickListener {
    final PlayerBooksActivity activity;
    private final Dialog dialog;

    PlayerDialogCancelListener(PlayerBooksActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.cancel();
        if (this.activity.wasPlaying) {
            this.activity.startPlayback();
        }
    }
}
