/*
 * Cancel button handler for the word player's settings dialog. It closes the dialog and lets the
 * activity's isPlaying flag decide whether startPlayback is called.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;

final class WordsPlayDialogCancelListener implements View.OnClickListener {
	final PlayerWordsActivity activity;
	private final Dialog dialog;
	WordsPlayDialogCancelListener(PlayerWordsActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		// Nothing is saved. Playback resumes only if it was running when the dialog opened.
		dialog.cancel();
		if (activity.isPlaying) {
			activity.startPlayback();
		}
	}
}
