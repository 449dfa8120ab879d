/*
 * Runs on the thread started by its dialog and calls GroupBookMainActivity.deleteYiqiWysFiles for
 * each unit number from 0 below jtbUnitCounts[index]. It then posts message 2; if a call throws,
 * the message is never posted.
 */
package com.dormerel.pephelp;

final class GroupBookMainJtbDeleteTask implements Runnable {
	private final int index;
	final GroupBookMainJtbDeleteDialog owner;

	GroupBookMainJtbDeleteTask(GroupBookMainJtbDeleteDialog dialog,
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
			if (unitNo >= this.owner.activity.jtbUnitCounts[index]) {
				this.owner.activity.handler.sendEmptyMessage(2);
				return;
			}

			GroupBookMainActivity.deleteYiqiWysFiles(index, unitNo);
			unitNo += 1;
		}
	}
}
