/*
 * Cancel button of the play settings dialog in YiqiWysPlayerBooksActivity. It closes the dialog
 * without saving any choice and leaves the activity's prefs untouched.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.view.View;

final class YiqiWysPlayDialogCancelListener implements View.OnClickListener {
	private final Dialog dialog;
	final YiqiWysPlayerBooksActivity activity;

	YiqiWysPlayDialogCancelListener(YiqiWysPlayerBooksActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancel();
		// Playback resumes only if it was playing when the dialog opened.
		if (activity.pausedBeforeSet) {
			activity.resumePlayback();
		}
	}
}
