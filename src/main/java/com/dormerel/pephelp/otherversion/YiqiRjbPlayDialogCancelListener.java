/*
 * Cancel button of the play settings dialog: it closes the dialog and resumes playback through
 * startPlayback only when the activity's wasPlaying flag is set.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;

final class YiqiRjbPlayDialogCancelListener implements View.OnClickListener {
	private final Dialog dialog;
	final YiqiRjbPlayerBooksActivity activity;

	YiqiRjbPlayDialogCancelListener(YiqiRjbPlayerBooksActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The dialog closes before any playback change, so it is gone even when nothing resumes.
		dialog.cancel();
		// Playback is touched only when wasPlaying is set. Otherwise dismissing the dialog leaves
		// playback as it is.
		if (activity.wasPlaying) {
			activity.startPlayback();
		}
	}
}
