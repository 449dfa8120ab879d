/*
 * Confirm button of the player's settings dialog. It reads four radio groups from dialogView in a
 * fixed order (font, size, play style, timer) and writes each choice into activity.prefs. It then
 * resets the timer count, closes the dialog and posts message 8 so that JtbPlayerBooksHandler
 * calls loadFontPrefs and refreshes the list. Play style is the only choice applied to the player
 * at once. Font and size take effect through the handler, and the timer is read at the next track
 * end.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

/**
 * Stores the settings dialog's choices with one commit per group. A group with no checked button
 * keeps its stored value.
 */
final class JtbPlayDialogConfirmListener implements View.OnClickListener {

	final JtbPlayerBooksActivity activity;
	private final View dialogView;
	private final Dialog dialog;

	JtbPlayDialogConfirmListener(JtbPlayerBooksActivity activity, View view, Dialog dialog) {
		this.activity = activity;
		this.dialogView = view;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// getCheckedRadioButtonId gives -1 when nothing in the group is checked, and -1 matches no
		// case.
		switch (((RadioGroup) dialogView.findViewById(R.id.playdialog_rg_font)).getCheckedRadioButtonId()) {
		case R.id.playdialog_font01: {
			// The font setting is 0, 1 or 2.
			activity.prefs.edit().putInt(Constants.textFontKey, 0).commit();
			break;
		}
		case R.id.playdialog_font02: {
			activity.prefs.edit().putInt(Constants.textFontKey, 1).commit();
			break;
		}
		case R.id.playdialog_font03: {
			activity.prefs.edit().putInt(Constants.textFontKey, 2).commit();
			break;
		}
		default:
			break;
		}
		switch (((RadioGroup) dialogView.findViewById(R.id.playdialog_rg_size)).getCheckedRadioButtonId()) {
		case R.id.playdialog_size01: {
			// Text sizes are 15, 17, 19 and 22. The list draws subtitles 3 smaller.
			activity.prefs.edit().putInt(Constants.textSizeKey, 15).commit();
			break;
		}
		case R.id.playdialog_size02: {
			activity.prefs.edit().putInt(Constants.textSizeKey, 17).commit();
			break;
		}
		case R.id.playdialog_size03: {
			activity.prefs.edit().putInt(Constants.textSizeKey, 19).commit();
			break;
		}
		case R.id.playdialog_size04: {
			activity.prefs.edit().putInt(Constants.textSizeKey, 22).commit();
			break;
		}
		default:
			break;
		}
		switch (((RadioGroup) dialogView.findViewById(R.id.playdialog_rg_play_style)).getCheckedRadioButtonId()) {
		case R.id.playdialog_playstyle01: {
			// Values must match the track-end branch of JtbPlayerBooksHandler: 0 stops, 1 loops and 2
			// plays the next tab. Only 1 sets the player to loop.
			activity.prefs.edit().putInt(Constants.playStyleBookKey, 0).commit();
			// setLooping is applied immediately, so a track that is already playing picks up the
			// new mode without waiting for message 8.
			activity.audioPlayer.setLooping(false);
			break;
		}
		case R.id.playdialog_playstyle02: {
			activity.prefs.edit().putInt(Constants.playStyleBookKey, 1).commit();
			activity.audioPlayer.setLooping(true);
			break;
		}
		case R.id.playdialog_playstyle03: {
			activity.prefs.edit().putInt(Constants.playStyleBookKey, 2).commit();
			activity.audioPlayer.setLooping(false);
			break;
		}
		default:
			break;
		}
		switch (((RadioGroup) dialogView.findViewById(R.id.playdialog_rg_time)).getCheckedRadioButtonId()) {
		case R.id.playdialog_time01: {
			// play_time is in minutes, and -1 turns off the timer that is checked at the end of a
			// track.
			activity.prefs.edit().putInt("play_time", -1).commit();
			break;
		}
		case R.id.playdialog_time02: {
			// 20, 40 and 60 are minutes. The handler compares the total against setting * 60 *
			// 1000, so 20 becomes 1,200,000 ms.
			activity.prefs.edit().putInt("play_time", 20).commit();
			break;
		}
		case R.id.playdialog_time03: {
			activity.prefs.edit().putInt("play_time", 40).commit();
			break;
		}
		case R.id.playdialog_time04: {
			activity.prefs.edit().putInt("play_time", 60).commit();
			break;
		}
		default:
			break;
		}
		// Restarts the timer count under the new setting.
		activity.lastPosition = 0L;
		// Unlike the cancel button, confirming never calls resumePlayback.
		dialog.cancel();
        // Message 8 makes the handler reload font prefs and refresh the list.
        activity.handler.sendEmptyMessage(8);
	}
}
