/*
 * Handles the settings dialog's cancel button, closing the dialog without changing any preference.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;

final class JjbPlayerSettingsCancelListener implements View.OnClickListener {
	
	final JjbPlayerBooksActivity activity;
	private final Dialog dialog;
	
	JjbPlayerSettingsCancelListener(JjbPlayerBooksActivity activity, Dialog dialog) {
		
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		
		// The dialog is cancelled before resuming, so audio restarts only after the dialog is
		// dismissed.
		dialog.cancel();
		// Closes the dialog and resumes audio only when the activity's wasPlaying flag is set.
		if (activity.wasPlaying) {
			
			activity.resumeAudio();
		}
	}
}
