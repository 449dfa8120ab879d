/*
 * Applies the player settings dialog on OK. Four radio groups are read from the dialog's view and
 * each choice is committed to the activity's prefs; the play style also goes to playbackController
 * at once. After that the timer count is reset, the dialog closes, and message 8 asks the handler
 * to reload the text style. A group with no checked button returns -1 and falls to default, so its
 * stored value stays as it was.
 */
package com.dormerel.pephelp.zong;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

/**
 * Applies the play dialog's choices. Each radio group is read on its own and saved with commit(),
 * so the values are on disk before the activity reacts to message 8.
 */
final class PlaySetOkListener implements View.OnClickListener {

	final PlayerZongActivity activity;
	private final View view;
	private final Dialog dialog;

	PlaySetOkListener(PlayerZongActivity activity, View view, Dialog dialog) {
		this.activity = activity;
		this.view = view;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Fonts are stored as the indices 0 to 2 under textFontKey.
		switch (((RadioGroup) view.findViewById(R.id.playdialog_rg_font)).getCheckedRadioButtonId()) {
		case R.id.playdialog_font01:
			activity.prefs.edit().putInt(Constants.textFontKey, 0).commit();
			break;
		case R.id.playdialog_font02:
			activity.prefs.edit().putInt(Constants.textFontKey, 1).commit();
			break;
		case R.id.playdialog_font03:
			activity.prefs.edit().putInt(Constants.textFontKey, 2).commit();
			break;
		default:
			break;
		}
		switch (((RadioGroup) view.findViewById(R.id.playdialog_rg_size)).getCheckedRadioButtonId()) {
		case R.id.playdialog_size01:
			// Sizes are stored as plain numbers under textSizeKey.
			activity.prefs.edit().putInt(Constants.textSizeKey, 15).commit();
			break;
		case R.id.playdialog_size02:
			activity.prefs.edit().putInt(Constants.textSizeKey, 17).commit();
			break;
		case R.id.playdialog_size03:
			activity.prefs.edit().putInt(Constants.textSizeKey, 19).commit();
			break;
		case R.id.playdialog_size04:
			activity.prefs.edit().putInt(Constants.textSizeKey, 22).commit();
			break;
		default:
			break;
		}
		// Play style is both saved and pushed to the player straight away.
		switch (((RadioGroup) view.findViewById(R.id.playdialog_rg_play_style)).getCheckedRadioButtonId()) {
		case R.id.playdialog_playstyle01:
			// Style 0 turns looping off and style 1 turns it on. PlayerZongHandler reads this same
			// key at the end of each pass.
			activity.prefs.edit().putInt(Constants.playStyleWordKey, 0).commit();
			activity.playbackController.setLooping(false);
			break;
		case R.id.playdialog_playstyle02:
			activity.prefs.edit().putInt(Constants.playStyleWordKey, 1).commit();
			activity.playbackController.setLooping(true);
			break;
		default:
			break;
		}
		// The values are minutes; -1 means no timer.
		switch (((RadioGroup) view.findViewById(R.id.playdialog_rg_time)).getCheckedRadioButtonId()) {
		case R.id.playdialog_time01:
			// play_time is a literal key that PlayerZongHandler also reads, with a default of -1.
			activity.prefs.edit().putInt("play_time", -1).commit();
			break;
		case R.id.playdialog_time02:
			activity.prefs.edit().putInt("play_time", 20).commit();
			break;
		case R.id.playdialog_time03:
			activity.prefs.edit().putInt("play_time", 40).commit();
			break;
		case R.id.playdialog_time04:
			activity.prefs.edit().putInt("play_time", 60).commit();
			break;
		default:
			break;
		}
		// Resetting playedTime measures a newly chosen limit from now: choosing 20 after 15
		// minutes of play still allows a full 20 minutes.
		activity.playedTime = 0;
		dialog.cancel();
		// Message 8 goes out after every commit, so loadTextStyle reads the new font and size.
		activity.handler.sendEmptyMessage(8);
	}
}
