/*
 * Turns the checked buttons of the player settings dialog into stored preferences for
 * PlayerBooksActivity, using the same keys and values as PlayerNewDialogConfirmListener.
 * dialogView is searched for the font, size, play-style and timer groups in that order, and each
 * group writes at most one value. Only after every write has been committed does the activity's
 * handler get its message, so anything read from preferences while handling it is already up to
 * date.
 */
package com.dormerel.pephelp.books;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

/**
 * OK button of the player settings dialog. It stores each radio group's choice, then cancels the
 * dialog and sends message 8.
 */
final class PlayerDialogConfirmListener implements View.OnClickListener {
    /**
     * Supplies the prefs, player, savedTime and handler that this click updates.
     */
    final PlayerBooksActivity activity;
    /**
     * The dialog's inflated content. All four radio group ids must be in it, since findViewById
     * returns null for a missing id and the cast result is used at once.
     */
    private final View dialogView;
    /**
     * Kept only so the dialog can be cancelled once the choices are saved.
     */
    private final Dialog dialog;

    PlayerDialogConfirmListener(PlayerBooksActivity activity, View dialogView, Dialog dialog) {
        this.activity = activity;
        this.dialogView = dialogView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Font buttons 01, 02 and 03 store 0, 1 and 2. When nothing matches, the stored value is
        // left unchanged.
        switch (((RadioGroup) this.dialogView.findViewById(R.id.playdialog_rg_font)).getCheckedRadioButtonId()) {
            // getCheckedRadioButtonId returns -1 when no button is checked, and that value reaches
            // this default.
            default:
                break;
            case R.id.playdialog_font02:
                // Each choice commits its own edit, so one click can make up to four synchronous
                // writes.
                this.activity.prefs.edit().putInt(Constants.textFontKey, 1).commit();
                break;
            case R.id.playdialog_font03:
                this.activity.prefs.edit().putInt(Constants.textFontKey, 2).commit();
                break;
            case R.id.playdialog_font01:
                this.activity.prefs.edit().putInt(Constants.textFontKey, 0).commit();
                break;
        }

        // Size buttons 01 to 04 store text sizes 15, 17, 19 and 22. When nothing matches, the old
        // size stays.
        switch (((RadioGroup) this.dialogView.findViewById(R.id.playdialog_rg_size)).getCheckedRadioButtonId()) {
            default:
                break;
            case R.id.playdialog_size01:
                this.activity.prefs.edit().putInt(Constants.textSizeKey, 15).commit();
                break;
            case R.id.playdialog_size02:
                this.activity.prefs.edit().putInt(Constants.textSizeKey, 17).commit();
                break;
            case R.id.playdialog_size03:
                this.activity.prefs.edit().putInt(Constants.textSizeKey, 19).commit();
                break;
            case R.id.playdialog_size04:
                this.activity.prefs.edit().putInt(Constants.textSizeKey, 22).commit();
                break;
        }

        // Play style 1 turns player repeat on, and styles 0 and 2 turn it off. The stored
        // preference and the live player are updated together.
        switch (((RadioGroup) this.dialogView.findViewById(R.id.playdialog_rg_play_style)).getCheckedRadioButtonId()) {
            // This switch has no default, but -1 matches no case, so an unchecked group changes
            // neither the preference nor the looping.
            case R.id.playdialog_playstyle01:
                this.activity.prefs.edit().putInt(Constants.playStyleBookKey, 0).commit();
                // Looping is switched on the live player at once rather than waiting for the next
                // load.
                this.activity.player.setLooping(false);
                break;
            case R.id.playdialog_playstyle03:
                this.activity.prefs.edit().putInt(Constants.playStyleBookKey, 2).commit();
                this.activity.player.setLooping(false);
                break;
            case R.id.playdialog_playstyle02:
                this.activity.prefs.edit().putInt(Constants.playStyleBookKey, 1).commit();
                this.activity.player.setLooping(true);
                break;
        }

        // play_time is stored under a literal key rather than a Constants field. Buttons 01 to 04
        // store -1, 20, 40 and 60.
        switch (((RadioGroup) this.dialogView.findViewById(R.id.playdialog_rg_time)).getCheckedRadioButtonId()) {
            default:
                break;
            case R.id.playdialog_time01:
                this.activity.prefs.edit().putInt("play_time", -1).commit();
                break;
            case R.id.playdialog_time02:
                this.activity.prefs.edit().putInt("play_time", 20).commit();
                break;
            case R.id.playdialog_time03:
                this.activity.prefs.edit().putInt("play_time", 40).commit();
                break;
            case R.id.playdialog_time04:
                this.activity.prefs.edit().putInt("play_time", 60).commit();
                break;
        }
        // savedTime is cleared before message 8 is sent.
        this.activity.savedTime = 0L;
        // cancel() behaves like dismiss() but also invokes any registered cancel listener.
        this.dialog.cancel();
        // The message is only queued here. It is handled after onClick returns, when every commit
        // above has finished.
        this.activity.handler.sendEmptyMessage(8);
    }
}
