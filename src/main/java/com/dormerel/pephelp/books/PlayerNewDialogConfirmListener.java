/*
 * Applies the settings dialog for PlayerBooksActivityNew. rootView is searched for the font, size,
 * play-style and timer groups in that order through one reused rg variable, and each checked
 * button becomes one synchronous commit. The play-style value is also pushed to the live player,
 * and the timer and style values written here are the ones PlayerBooksNewHandler reads in message
 * 1001. Because commit() writes synchronously, every value is stored before message 8 is queued.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

/**
 * Saves each radio group's choice from the settings dialog. A group with nothing checked leaves
 * its stored value unchanged.
 */
final class PlayerNewDialogConfirmListener implements View.OnClickListener {
    PlayerNewDialogConfirmListener(PlayerBooksActivityNew activity, View rootView,
            Dialog dialog) {
        this.activity = activity;
        this.rootView = rootView;
        this.dialog = dialog;
    }

    /**
     * v, the clicked view, is not used; all input comes from rootView.
     */
    public final void onClick(View v) {
        // findViewById returns null for an id missing from rootView, and the cast result is used
        // straight away, so all four group ids must be in the dialog layout.
        RadioGroup rg = (RadioGroup) rootView
                .findViewById(R.id.playdialog_rg_font);
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.playdialog_font01:
                activity.prefs.edit()
                        .putInt(Constants.textFontKey, 0).commit();
                break;
            case R.id.playdialog_font02:
                activity.prefs.edit()
                        .putInt(Constants.textFontKey, 1).commit();
                break;
            case R.id.playdialog_font03:
                activity.prefs.edit()
                        .putInt(Constants.textFontKey, 2).commit();
                break;
        }

        rg = (RadioGroup) rootView.findViewById(R.id.playdialog_rg_size);
        switch (rg.getCheckedRadioButtonId()) {
            // Stored as the text size that the list adapter applies to every row.
            case R.id.playdialog_size01:
                activity.prefs.edit()
                        .putInt(Constants.textSizeKey, 15).commit();
                break;
            case R.id.playdialog_size02:
                activity.prefs.edit()
                        .putInt(Constants.textSizeKey, 17).commit();
                break;
            case R.id.playdialog_size03:
                activity.prefs.edit()
                        .putInt(Constants.textSizeKey, 19).commit();
                break;
            case R.id.playdialog_size04:
                activity.prefs.edit()
                        .putInt(Constants.textSizeKey, 22).commit();
                break;
        }

        // These values must match PlayerBooksNewHandler message 1001: 0 stops, 1 loops, 2 moves to
        // the next page. The player loops only for style 1.
        rg = (RadioGroup) rootView.findViewById(R.id.playdialog_rg_play_style);
        // An unchecked group leaves both the preference and the player's looping unchanged.
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.playdialog_playstyle01:
                activity.prefs.edit()
                        .putInt(Constants.playStyleBookKey, 0).commit();
                // Looping changes on the live player at once, not only in the stored value.
                activity.player.setLooping(false);
                break;
            case R.id.playdialog_playstyle02:
                activity.prefs.edit()
                        .putInt(Constants.playStyleBookKey, 1).commit();
                activity.player.setLooping(true);
                break;
            case R.id.playdialog_playstyle03:
                activity.prefs.edit()
                        .putInt(Constants.playStyleBookKey, 2).commit();
                activity.player.setLooping(false);
                break;
        }

        // For example, button 03 stores 40, which message 1001 turns into a limit of 40 × 60 ×
        // 1000 = 2,400,000.
        rg = (RadioGroup) rootView.findViewById(R.id.playdialog_rg_time);
        switch (rg.getCheckedRadioButtonId()) {
            // -1 is the "no timer" value that message 1001 checks for. The other values are
            // minutes.
            case R.id.playdialog_time01:
                activity.prefs.edit()
                        .putInt("play_time", -1).commit();
                break;
            case R.id.playdialog_time02:
                activity.prefs.edit()
                        .putInt("play_time", 20).commit();
                break;
            case R.id.playdialog_time03:
                activity.prefs.edit()
                        .putInt("play_time", 40).commit();
                break;
            case R.id.playdialog_time04:
                activity.prefs.edit()
                        .putInt("play_time", 60).commit();
                break;
        }

        // 重置定时停止当前时间
        activity.elapsedTime = 0;

        // The dialog is closed before message 8 triggers a list rebuild with the new settings.
        dialog.cancel();
        // Handled only after onClick returns, since sendEmptyMessage just queues the message.
        activity.handler.sendEmptyMessage(8);
    }

    /**
     * Source of the prefs, player, elapsedTime and handler for this click.
     */
    final PlayerBooksActivityNew activity;
    /**
     * The dialog's inflated content, in which every radio group is looked up.
     */
    private final View rootView;
    /**
     * Used only to close the dialog after saving.
     */
    private final Dialog dialog;
}
