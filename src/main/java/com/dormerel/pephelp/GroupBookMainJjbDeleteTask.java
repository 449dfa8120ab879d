/*
 * Runs on the thread started by its dialog and calls GroupBookMainActivity.deleteDataFiles for
 * each unit number from 0 below jjbUnitCounts[index]. It then posts message 2; if a call throws,
 * the message is never posted.
 */
package com.dormerel.pephelp;

final class GroupBookMainJjbDeleteTask implements Runnable {
	private final int index;
	final GroupBookMainJjbDeleteDialog owner;

	GroupBookMainJjbDeleteTask(GroupBookMainJjbDeleteDialog dialog,
			int index) {
		this.owner = dialog;
		this.index = index;
	}

	@Override
	public final void run() {
		int unitNo = 0;
		for (;;) {
			// The index selects the row directly, with no offset. A count of 0 sends message 2 at
			// once.
			if (unitNo >= this.owner.activity.jjbUnitCounts[index]) {
				this.owner.activity.handler.sendEmptyMessage(2);
				return;
			}

			GroupBookMainActivity.deleteDataFiles(index, unitNo);
			unitNo += 1;
		}
	}
}
