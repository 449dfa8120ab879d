package com.dormerel.pephelp.zong;

import android.os.Message;

/**
 * Talks to the UI only by posting to handler: message 1 before the work, message 13 after.
 */
final class DownloadTask implements Runnable {

	final ZongUnitActivity activity;
	private final int unit;
	private final int term;
	private final boolean all;
	private final boolean redownload;

	DownloadTask(ZongUnitActivity activity, int unit, int term, boolean all, boolean redownload) {
		this.activity = activity;
		this.unit = unit;
		this.term = term;
		this.all = all;
		this.redownload = redownload;
	}

	@Override
	public final void run() {
		activity.failCount = 0;
		Message msg = new Message();
		msg.what = 1;
		// In all mode, unit is the number of units, and only incomplete units are fetched.
		if (all) {
			msg.obj = activity.remainingSize;
			activity.handler.sendMessage(msg);
			for (int i = 0; i < unit; i++) {
				if (!activity.isUnitDownloaded(term, i)) {
					activity.unlockUnit(i, false);
				}
			}
		} else {
			msg.obj = activity.unitSizes[term][unit];
			activity.handler.sendMessage(msg);
			activity.unlockUnit(unit, redownload);
		}
		Message newMsg = new Message();
		newMsg.what = 13;
		newMsg.arg1 = unit;
		newMsg.obj = all;
		activity.handler.sendMessage(newMsg);
	}
}
