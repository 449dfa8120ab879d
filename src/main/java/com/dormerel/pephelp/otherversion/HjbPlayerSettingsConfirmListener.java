/*
 * Confirm action for the player settings dialog. It reads the checked button of each of four radio
 * groups in the dialog view and saves the chosen value to the activity's prefs, committing each
 * write separately. The play-style choice is also pushed straight to audioController, while font
 * and size take effect through message 8, sent after the dialog closes. Resetting playedTime ties
 * the stop timer to the moment of confirmation.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

/**
 * Stores the settings dialog's choices: font, text size, play style and stop timer. A group is
 * written only when one of its listed buttons is checked.
 */
final class HjbPlayerSettingsConfirmListener implements View.OnClickListener {
    final HjbPlayerBooksActivity activity;
    private final Dialog dialog;
    /**
     * Inflated dialog content; the radio groups are looked up in it on every click rather than
     * cached.
     */
    private final View view;

    HjbPlayerSettingsConfirmListener(HjbPlayerBooksActivity activity, View view, Dialog dialog) {
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        // The font key stores an index from 0 to 2, not a font, so code that reads textFontKey
        // must map the index back the same way.
        switch (((RadioGroup) this.view.findViewById(R.id.playdialog_rg_font)).getCheckedRadioButtonId()) {
            case R.id.playdialog_font01:
                // commit writes synchronously, so each group's value is stored before the next
                // switch runs.
                this.activity.prefs.edit().putInt(Constants.textFontKey, 0).commit();
                break;
            case R.id.playdialog_font02:
                this.activity.prefs.edit().putInt(Constants.textFontKey, 1).commit();
                break;
            case R.id.playdialog_font03:
                this.activity.prefs.edit().putInt(Constants.textFontKey, 2).commit();
                break;
        }
        // Sizes are stored as the raw values 15, 17, 19 and 22.
        switch (((RadioGroup) this.view.findViewById(R.id.playdialog_rg_size)).getCheckedRadioButtonId()) {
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
        // Only style 1 turns on the player's looping. Values 0, 1 and 2 match the style branches
        // of message 1001.
        switch (((RadioGroup) this.view.findViewById(R.id.playdialog_rg_play_style)).getCheckedRadioButtonId()) {
            case R.id.playdialog_playstyle01:
                this.activity.prefs.edit().putInt(Constants.playStyleBookKey, 0).commit();
                // Looping is applied to the running player at once, while the stored value is only
                // read by message 1001 when a pass ends.
                this.activity.audioController.setLooping(false);
                break;
            case R.id.playdialog_playstyle02:
                this.activity.prefs.edit().putInt(Constants.playStyleBookKey, 1).commit();
                this.activity.audioController.setLooping(true);
                break;
            case R.id.playdialog_playstyle03:
                this.activity.prefs.edit().putInt(Constants.playStyleBookKey, 2).commit();
                this.activity.audioController.setLooping(false);
                break;
        }
        // Timer minutes; -1 switches it off, matching the check in message 1001.
        switch (((RadioGroup) this.view.findViewById(R.id.playdialog_rg_time)).getCheckedRadioButtonId()) {
            case R.id.playdialog_time01:
                // The key is the literal "play_time" rather than a Constants entry, so it must
                // match the same literal read in message 1001.
                this.activity.prefs.edit().putInt("play_time", -1).commit();
                break;
            case R.id.playdialog_time02:
                // 20, 40 and 60 are minutes; message 1001 multiplies them by 60000, so 40 gives a
                // limit of 2400000.
                this.activity.prefs.edit().putInt("play_time", 20).commit();
                break;
            case R.id.playdialog_time03:
                this.activity.prefs.edit().putInt("play_time", 40).commit();
                break;
            case R.id.playdialog_time04:
                this.activity.prefs.edit().putInt("play_time", 60).commit();
                break;
        }
        // Resetting playedTime makes any new timer count from zero.
        this.activity.playedTime = 0;
        this.dialog.cancel();
        // Message 8 reloads the font settings and redraws the list once the dialog is closed.
        this.activity.handler.sendEmptyMessage(8);
    }
}
