/*
 * Runs on the thread started by its dialog and calls GroupBookMainActivity.deleteHjbFiles for each
 * unit number from 0 below yiqiWysUnitCounts[index]. It then posts message 2, which is not posted
 * if a delete call throws.
 */
package com.dormerel.pephelp;

final class GroupBookMainYiqiWysDeleteTask implements Runnable {
	private final int index;
	final GroupBookMainYiqiWysDeleteDialog owner;

	GroupBookMainYiqiWysDeleteTask(GroupBookMainYiqiWysDeleteDialog dialog,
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
			if (unitNo >= this.owner.activity.yiqiWysUnitCounts[index]) {
				this.owner.activity.handler.sendEmptyMessage(2);
				return;
			}
			{
				GroupBookMainActivity.deleteHjbFiles(index, unitNo);
			}
			unitNo += 1;
		}
	}
}
