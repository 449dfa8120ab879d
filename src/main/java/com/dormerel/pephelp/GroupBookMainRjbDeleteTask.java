/*
 * Calls GroupBookMainActivity.deleteExam2014Files once for each unitPage below
 * unitCounts[position], then posts message 2. The position indexes unitCounts directly, so it must
 * lie inside that array or the worker thread throws.
 */
package com.dormerel.pephelp;

final class GroupBookMainRjbDeleteTask implements Runnable {
	final GroupBookMainRjbDeleteDialog owner;
	private final int position;

	GroupBookMainRjbDeleteTask(GroupBookMainRjbDeleteDialog dialog,
			int position) {
		owner = dialog;
		this.position = position;
	}

	@Override
	public void run() {
		int unitPage;
		// The count is read from unitCounts when the task runs, and zero deletes nothing.
		for (unitPage = 0; unitPage < owner.activity.unitCounts[position]; unitPage++) {
			GroupBookMainActivity.deleteExam2014Files(position, unitPage);
		}

		// Sent whatever the count, but never sent if a delete call throws.
		owner.activity.handler.sendEmptyMessage(2);
	}
}
