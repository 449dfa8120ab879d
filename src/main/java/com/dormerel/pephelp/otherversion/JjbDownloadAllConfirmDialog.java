/*
 * Confirm action of the download-all dialog, reaching the activity through the owning click
 * listener. It chooses between starting a whole-term download and sending message 5, then always
 * closes the dialog.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class JjbDownloadAllConfirmDialog extends CommonDialogHelper {
	
	final JjbDownloadAllClickListener owner;

	JjbDownloadAllConfirmDialog(JjbDownloadAllClickListener owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		
		// A whole-term download needs at least twice pointsCost.
		if (owner.activity.getPoints2() >= owner.activity.pointsCost * 2) {
			
			// lessonCounts[termIndex] is passed where a unit index goes, with true as the third
			// argument and false as the last.
			owner.activity.startDownload(owner.activity.lessonCounts[owner.activity.termIndex], owner.activity.termIndex, true, false);
		
		} else {
			
			// With fewer points, message 5 opens the points page when the pref count reaches
			// threshold or book data is ready. Otherwise the download starts anyway.
			if (owner.activity.prefs.getInt(owner.activity.prefKey, 0) >= owner.activity.threshold) {
				
				owner.activity.messageHandler.sendEmptyMessage(5);
			
			} else {
				
				if (JjbUnitActivity.isBookDataReady()) {
					
					owner.activity.messageHandler.sendEmptyMessage(5);
				
				} else {
					
					// Same call as the first branch, so low points alone do not block the download
					// here.
					owner.activity.startDownload(owner.activity.lessonCounts[owner.activity.termIndex], owner.activity.termIndex, true, false);
				}
			}
		}
		
		// Cancel runs after the branch, so every path closes the dialog.
		dialog.cancel();
	}
}
