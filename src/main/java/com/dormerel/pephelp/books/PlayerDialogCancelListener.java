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

    PlayerDialogCancelListener(PlayerBooksActivity playerBooksActivity, Dialog dialog2) {
        this.activity = playerBooksActivity;
        this.dialog = dialog2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.dialog.cancel();
        if (this.activity.wasPlaying) {
            this.activity.startPlayback();
        }
    }
}
