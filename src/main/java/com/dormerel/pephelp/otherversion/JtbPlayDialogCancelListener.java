/*
 * Cancel button of the player's settings dialog: it closes the dialog without storing anything and
 * resumes playback when isPlaying is set.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;

final class JtbPlayDialogCancelListener implements View.OnClickListener {

	final JtbPlayerBooksActivity activity;
	private final Dialog dialog;

	JtbPlayDialogCancelListener(JtbPlayerBooksActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Cancel leaves all settings as they were. Playback resumes only if it was playing.
		dialog.cancel();
		if (activity.isPlaying) {
			activity.resumePlayback();
		}
	}
}
