/*
 * Background download job for HjbUnitActivity that fetches either one unit or every missing unit
 * of a term. The downloads run one after another inside run(). The activity learns of progress and
 * results only through messages 1 and 13, and the handler of message 13 judges success by
 * failedCount.
 */
package com.dormerel.pephelp.otherversion;

import android.os.Message;

final class HjbUnitDownloadTask
    implements Runnable
{

    public HjbUnitDownloadTask(HjbUnitActivity activity, int unitIndex, int termIndex, boolean downloadAll, boolean redownload)
    {
        this.activity = activity;
        this.unitIndex = unitIndex;
        this.downloadAll = downloadAll;
        this.termIndex = termIndex;
        this.redownload = redownload;
    }

    final HjbUnitActivity activity;
    private int unitIndex;
    private boolean downloadAll;
    private int termIndex;
    private boolean redownload;

    /**
     * Clears the failure count, posts message 1 with the size used for progress, and finishes with
     * message 13.
     */
    public final void run()
    {
    
    	// Reset first, so failedCount reflects only this run when message 13 is handled.
    	activity.resetFailedCount();
    	
        Message msg = new Message();
        msg.what = 1;
        if (downloadAll)
        {
        	msg.obj = Long.valueOf(activity.totalSize);
        	activity.handler.sendMessage(msg);
            // In full-book mode unitIndex is the number of units, and only units not yet complete
            // are fetched, never as re-downloads.
            for (int i = 0; i < unitIndex; i++)
            {
                if (!activity.isUnitDownloaded(termIndex,i)) {
                	activity.downloadUnitFiles(i, false);
                }
            }
            
        } else
        {
        	// fileSizes is indexed by term first, then unit; the value is passed as is, and the
        	// handler parses its string form.
        	msg.obj = activity.fileSizes[termIndex][unitIndex];
        	activity.handler.sendMessage(msg);
        	activity.downloadUnitFiles(unitIndex, redownload);
        }
        
        Message msg2 = new Message();
        msg2.what = 13;
        // arg1 carries unitIndex, which in full-book mode is the unit count, so a retry repeats
        // the same request.
        msg2.arg1 = unitIndex;
        // obj carries the mode, so the receiver can tell a full-book run from a single unit.
        msg2.obj = downloadAll;
        activity.handler.sendMessage(msg2);
        
    }
}
