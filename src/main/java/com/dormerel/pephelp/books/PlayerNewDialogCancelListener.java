/*
 * Dismisses the new player's settings dialog without writing any preferences. It reads the
 * activity's playingBeforeSet flag but never changes it.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.view.View;

final class PlayerNewDialogCancelListener implements View.OnClickListener {
    PlayerNewDialogCancelListener(PlayerBooksActivityNew activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog without saving anything.
     */
    public final void onClick(View v) {
        // Unlike the confirm button, this path leaves elapsedTime alone and sends no message 8, so
        // the list keeps its current style.
        dialog.cancel();
        // 判断之前是否在播放，如果是继续播放
        if (activity.playingBeforeSet) {
            activity.resumePlayback();
        }
    }

    final PlayerBooksActivityNew activity;
    private final Dialog dialog;
}
