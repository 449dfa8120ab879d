/*
 * The confirm action for one part of HjbUnitActivity. It takes the part index and a redownload
 * flag from the caller, then uses points, a stored count and isBookDataReady to decide between
 * startDownload and message 5.
 */
package com.dormerel.pephelp.otherversion;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class HjbDownloadConfirmDialog extends CommonDialogHelper
{
    final HjbUnitActivity activity;

	private final boolean redownload;
    /**
     * Stored from the constructor's unitIndex and passed as the first argument of startDownload.
     */
    private final int partIndex;

    HjbDownloadConfirmDialog(HjbUnitActivity activity, Context context, boolean redownload, int unitIndex){
    	super(context);
    	this.activity = activity;
    	this.redownload = redownload;
    	this.partIndex = unitIndex;
    }
    
    
    @Override
	public final void onDialogAction(Dialog dialog)
    
    {
    	// A re-download, or enough points, starts at once. Otherwise a download starts only below
    	// the count threshold with no download running; every other case posts message 5.
    	if (!redownload && activity.getPoints2() < activity.pointsCost) {
    		// Example: with pointsThreshold 5, a stored count of 4 can still download, while a
    		// count of 5 posts message 5.
    		if (activity.prefs.getInt(activity.pointsKey, 0) < activity.pointsThreshold) {
    			if (!HjbUnitActivity.isBookDataReady()) {
    				// redownload is always false on this path, since a true value took the else
    				// branch.
    				activity.startDownload(partIndex, activity.termIndex, false, redownload);
				}else {
					activity.handler.sendEmptyMessage(5);
				}
    		}else {
    			activity.handler.sendEmptyMessage(5);
    		}
    	}else {
    		activity.startDownload(partIndex, activity.termIndex, false, redownload);
		}
    	
    	dialog.cancel();
    }
    
 
    
}
