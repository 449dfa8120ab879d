/*
 * Handles the player settings dialog's confirm button. It reads four radio groups in order (font,
 * size, play style and timer) and writes each checked choice to the activity's shared preferences.
 * Play style also sets looping on the activity's player at once. Font and size take effect only
 * when the activity's handler processes message 8. Each write is a separate synchronous commit.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

/**
 * Saves the dialog's choices. An unchecked group leaves its stored value unchanged.
 */
final class JjbPlayerSettingsConfirmListener implements View.OnClickListener {
	
	final JjbPlayerBooksActivity activity;
	
	private final View dialogView;
	private final Dialog dialog;
	
	JjbPlayerSettingsConfirmListener(JjbPlayerBooksActivity activity, View dialogView, Dialog dialog) {
		
		this.activity = activity;
		this.dialogView = dialogView;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		
		// getCheckedRadioButtonId returns -1 when nothing is checked, which lands in default and
		// writes nothing.
		switch (((RadioGroup)dialogView.findViewById(R.id.playdialog_rg_font)).getCheckedRadioButtonId()) {
			case R.id.playdialog_font01: {
				
				// Font indices 0 to 2 are stored under textFontKey.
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
			default: {
				
				break;
			}
		}

		switch (((RadioGroup)dialogView.findViewById(R.id.playdialog_rg_size)).getCheckedRadioButtonId()) {
			case R.id.playdialog_size01: {
				
				// Text sizes 15, 17, 19 and 22 are stored as is.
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
				
				// With 22, the translation line in the list is drawn at 19, because the adapter
				// subtracts 3.
				activity.prefs.edit().putInt(Constants.textSizeKey, 22).commit();
				break;
			}
			default: {
				
				break;
			}
		}

		switch (((RadioGroup)dialogView.findViewById(R.id.playdialog_rg_play_style)).getCheckedRadioButtonId()) {
			case R.id.playdialog_playstyle01: {
				
				activity.prefs.edit().putInt(Constants.playStyleBookKey, 0).commit();
				// Only style 1, which loops, turns on the player's auto play. The 1001 case in
				// JjbPlayerHandler reads these same style values 0 to 2.
				activity.player.setLooping(false);
				break;
			}
			case R.id.playdialog_playstyle02: {
				
				activity.prefs.edit().putInt(Constants.playStyleBookKey, 1).commit();
				// Looping is applied to the live player here, so the new style affects the current
				// track without waiting for message 8.
				activity.player.setLooping(true);
				break;
			}
			case R.id.playdialog_playstyle03: {
				
				activity.prefs.edit().putInt(Constants.playStyleBookKey, 2).commit();
				activity.player.setLooping(false);
				break;
			}
			default: {
				
				break;
			}
		}

		// The timer value is stored under the literal key play_time rather than a Constants key,
		// so any reader must use that exact string.
		switch (((RadioGroup)dialogView.findViewById(R.id.playdialog_rg_time)).getCheckedRadioButtonId()) {
			case R.id.playdialog_time01: {
				
				// -1 turns the timer off. Other values are minutes, which JjbPlayerHandler
				// multiplies by 60000.
				activity.prefs.edit().putInt("play_time", -1).commit();
				break;
			}
			case R.id.playdialog_time02: {
				
				// For example, choosing 20 stores 20, which becomes 1200000 ms once multiplied by
				// 60000.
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
			default: {
				
				break;
			}
		}
		
		// Resetting the accumulated play time makes a newly chosen timer count from zero.
		activity.playedTime = 0;
		
		// The dialog closes before message 8 is sent, so the redraw runs later on the handler's
		// thread, after the dialog is gone.
		dialog.cancel();
		// Message 8 reloads the text prefs and redraws the list with the new font and size.
		activity.handler.sendEmptyMessage(8);
	}
}
