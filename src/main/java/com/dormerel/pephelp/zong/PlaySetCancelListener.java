/*
 * Handles the cancel button of the player settings dialog: it closes the dialog without writing
 * any preference and restarts playback only according to wasPlaying.
 */
package com.dormerel.pephelp.zong;

import android.app.Dialog;
import android.view.View;

final class PlaySetCancelListener implements View.OnClickListener {

	final PlayerZongActivity activity;
	private final Dialog dialog;

	PlaySetCancelListener(PlayerZongActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Nothing is saved. wasPlaying is true when playback was running before the dialog paused
		// it, so playback resumes then.
		dialog.cancel();
		// wasPlaying is read here but never cleared.
		if (activity.wasPlaying) {
			activity.resumePlayback();
		}
	}
}
