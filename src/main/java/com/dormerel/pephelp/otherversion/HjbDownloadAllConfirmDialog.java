/*
 * The confirm action for downloading the whole current term in HjbUnitActivity. With at least
 * twice pointsCost, the download starts at once. Otherwise a stored count at or above
 * pointsThreshold, or isBookDataReady returning true, posts message 5. Only the remaining case
 * downloads. The dialog is cancelled after whichever branch ran.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class HjbDownloadAllConfirmDialog extends CommonDialogHelper {
	
	final HjbDownloadAllClickListener owner;

	HjbDownloadAllConfirmDialog(HjbDownloadAllClickListener owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		
		// A whole-term download needs at least twice pointsCost.
		if (owner.activity.getPoints2() >= owner.activity.pointsCost * 2) {
			
			// termCounts[termIndex] and true go in the first and third arguments, the same call as
			// on the free path below.
			owner.activity.startDownload(owner.activity.termCounts[owner.activity.termIndex], owner.activity.termIndex, true, false);
		
		} else {
			
			if (owner.activity.prefs.getInt(owner.activity.pointsKey, 0) >= owner.activity.pointsThreshold) {
				
				owner.activity.handler.sendEmptyMessage(5);
			
			} else {
				
				if (HjbUnitActivity.isBookDataReady()) {
					
					owner.activity.handler.sendEmptyMessage(5);
				
				} else {
					
					owner.activity.startDownload(owner.activity.termCounts[owner.activity.termIndex], owner.activity.termIndex, true, false);
				}
			}
		}
		
		dialog.cancel();
	}
}
