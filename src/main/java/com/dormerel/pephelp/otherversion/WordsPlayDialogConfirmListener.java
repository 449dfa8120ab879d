/*
 * Confirm button handler for the word player's settings dialog. It reads four radio groups from
 * the dialog view: font, text size, play style and sleep timer. Each checked choice is written to
 * the activity's SharedPreferences. It then clears the timer's elapsed count, closes the dialog
 * and posts message 8, so WordsPlayerHandler reloads the font settings and redraws the list.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

/**
 * Applies the play dialog's choices. Each radio group is read on its own and saved with commit(),
 * so the values are on disk before the activity reacts to message 8.
 */
final class WordsPlayDialogConfirmListener implements View.OnClickListener {
	final PlayerWordsActivity activity;
	private final Dialog dialog;
	/**
	 * This is the dialog's content view, and the radio groups are looked up in it rather than in
	 * the clicked view v.
	 */
	private final View view;
	WordsPlayDialogConfirmListener(PlayerWordsActivity activity, View view, Dialog dialog) {
		this.activity = activity;
		this.view = view;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// If no button in a group is checked, the id is -1. It falls to default and the stored
		// value stays as it was.
		switch (((RadioGroup)view.findViewById(R.id.playdialog_rg_font)).getCheckedRadioButtonId()) {
		case R.id.playdialog_font01:
			// The font is stored under textFontKey as the option's index, 0 to 2 in button order.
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
		// The text size is stored as a plain number (15, 17, 19 or 22), not as a dimension
		// resource.
		switch (((RadioGroup)view.findViewById(R.id.playdialog_rg_size)).getCheckedRadioButtonId()) {
		case R.id.playdialog_size01:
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
		
		// Play style is both saved and pushed to the player straight away, so the running player
		// doesn't have to reload prefs.
		switch (((RadioGroup)view.findViewById(R.id.playdialog_rg_play_style)).getCheckedRadioButtonId()) {
		case R.id.playdialog_playstyle01:
			// The value 0 means play once. On message 1001, WordsPlayerHandler updates the play
			// icon only when this key is 0.
			activity.prefs.edit().putInt(Constants.playStyleWordKey, 0).commit();
			activity.player.setLooping(false);
			break;

		case R.id.playdialog_playstyle02:
			activity.prefs.edit().putInt(Constants.playStyleWordKey, 1).commit();
			// The value 1 turns looping on, so the current track repeats.
			activity.player.setLooping(true);
			break;
		default:
			break;
		}
		
		
		
		// The values are minutes. WordsPlayerHandler treats -1 as no timer and otherwise compares
		// elapsed ms against play_time * 60 * 1000.
		switch (((RadioGroup)view.findViewById(R.id.playdialog_rg_time)).getCheckedRadioButtonId()) {
		case R.id.playdialog_time01:
			// This key is the literal "play_time", which WordsPlayerHandler reads with the same
			// literal and a default of -1.
			activity.prefs.edit().putInt("play_time", -1).commit();
			break;

		case R.id.playdialog_time02:
			// Example: 20 minutes becomes a limit of 20 * 60 * 1000 = 1,200,000 ms in
			// WordsPlayerHandler.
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
		
		
		// lastPosition is reset before the dialog closes and message 8 is sent, so the handler
		// sees 0.
		activity.lastPosition = 0;
		dialog.cancel();
		// Message 8 makes WordsPlayerHandler call loadFontSettings and notifyDataSetChanged, so
		// the new font and size show at once.
		activity.playerHandler.sendEmptyMessage(8);
	}
}
