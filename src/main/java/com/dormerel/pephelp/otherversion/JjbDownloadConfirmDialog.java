/*
 * Confirm action for a single-unit download in JjbUnitActivity. It carries the row position and
 * the force flag chosen when the dialog was built.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class JjbDownloadConfirmDialog extends CommonDialogHelper {
	
	final JjbUnitActivity activity;
	private final int position;
	private final boolean force;

	JjbDownloadConfirmDialog(JjbUnitActivity activity, Context context, boolean force, int position) {
		super(context);
		this.activity = activity;
		this.force = force;
		this.position = position;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		
		// force skips the points check. One unit needs pointsCost, half the whole-term
		// requirement. The fallback matches the whole-term check, and the dialog always closes.
		if (force || activity.getPoints2() >= activity.pointsCost) {
			
			// force is also passed as the last argument, so a forced request stays forced in the
			// download call.
			activity.startDownload(position, activity.termIndex, false, force);
		
		} else if (activity.prefs.getInt(activity.prefKey, 0) >= activity.threshold) {
			
			// Message 5 goes to messageHandler in place of a download.
			activity.messageHandler.sendEmptyMessage(5);
		
		} else {
			
			if (JjbUnitActivity.isBookDataReady()) {
				
				activity.messageHandler.sendEmptyMessage(5);
			
			} else {
				
				// Same call as the first branch.
				activity.startDownload(position, activity.termIndex, false, force);
			}
		}
		
		dialog.cancel();
	}
}
