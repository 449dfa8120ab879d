/*
 * Runs when the play settings dialog is confirmed. It reads four radio groups (font, size, play
 * style and stop timer) from the dialog's root view and writes a code for each choice into the
 * activity's prefs. The play style also updates the page listener, so that tab switches follow it.
 * The stop-timer counter lastSeekTime is reset, and message 8 makes YiqiWysPlayerBooksHandler call
 * loadFontSettings.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.common.Constants;

/**
 * Confirm button of the play settings dialog: stores each radio group's choice in prefs, then
 * closes the dialog and posts message 8 to the activity handler.
 */
final class YiqiWysPlayDialogConfirmListener implements View.OnClickListener {

	final YiqiWysPlayerBooksActivity activity;
	private final View rootView;
	private final Dialog dialog;

	YiqiWysPlayDialogConfirmListener(YiqiWysPlayerBooksActivity playerBooksActivity, View view, Dialog dialog) {
		this.activity = playerBooksActivity;
		this.rootView = view;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// 保存字体类型
		RadioGroup tmpRadioGroup = (RadioGroup) rootView.findViewById(R.id.playdialog_rg_font);
		// If no button in a group is checked, the default branch leaves that stored value as it
		// was.
		switch (tmpRadioGroup.getCheckedRadioButtonId()) {
		// Font choices are stored as 0, 1 and 2 under textFontKey, in button order. Any reader of
		// textFontKey must use the same codes.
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
		// 保存字体大小
		tmpRadioGroup = (RadioGroup) rootView.findViewById(R.id.playdialog_rg_size);
		switch (tmpRadioGroup.getCheckedRadioButtonId()) {
		// Sizes store the value itself rather than an index, so 15, 17, 19 and 22 are saved
		// exactly as written.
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
		// 保存播放风格
		tmpRadioGroup = (RadioGroup) rootView.findViewById(R.id.playdialog_rg_play_style);
		switch (tmpRadioGroup.getCheckedRadioButtonId()) {
		// These codes match what YiqiWysPlayerBooksHandler reads on message 1001: 0 stops at the
		// end of a pass, 1 loops from the top and 2 moves on to the next tab.
		case R.id.playdialog_playstyle01:
			activity.prefs.edit().putInt(Constants.playStyleBookKey, 0).commit();
			// Only choice 1 keeps playing across page changes. YiqiWysPlayerPageChangeListener passes
			// this flag to loadUnit.
			activity.pageListener.setKeepPlaying(false);
			break;
		case R.id.playdialog_playstyle02:
			activity.prefs.edit().putInt(Constants.playStyleBookKey, 1).commit();
			activity.pageListener.setKeepPlaying(true);
			break;
		case R.id.playdialog_playstyle03:
			activity.prefs.edit().putInt(Constants.playStyleBookKey, 2).commit();
			activity.pageListener.setKeepPlaying(false);
			break;
		default:
			break;
		}
		// 保存定时
		tmpRadioGroup = (RadioGroup) rootView.findViewById(R.id.playdialog_rg_time);
		switch (tmpRadioGroup.getCheckedRadioButtonId()) {
		case R.id.playdialog_time01:
			// -1 means no stop timer. YiqiWysPlayerBooksHandler reads 20, 40 and 60 as minutes, for
			// example 20 * 60 * 1000 = 1,200,000 ms.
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
		// Resetting the accumulated play time makes a newly chosen timer count from zero instead
		// of including earlier passes.
		activity.lastSeekTime = 0;
		dialog.cancel();
		// Each choice is committed synchronously above, so prefs already hold the new values when
		// message 8 is handled.
		activity.handler.sendEmptyMessage(8);
	}

}
