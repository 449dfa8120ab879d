/*
 * Calls GroupBookMainActivity.deleteListenFiles once for each subPage below
 * lessonCounts[position], then posts message 2. The position indexes lessonCounts directly, so it
 * must lie inside that array or the worker thread throws.
 */
package com.dormerel.pephelp;

final class GroupBookMainOldRjbDeleteTask implements Runnable {
	final GroupBookMainOldRjbDeleteDialog owner;
	private final int position;

	GroupBookMainOldRjbDeleteTask(GroupBookMainOldRjbDeleteDialog dialog,
			int position) {
		this.owner = dialog;
		this.position = position;
	}

	@Override
	public void run() {
		int subPage;
		// The count is read from lessonCounts when the task runs, and zero deletes nothing.
		for (subPage = 0; subPage < owner.activity.lessonCounts[position]; subPage++) {
			GroupBookMainActivity.deleteListenFiles(position, subPage);
		}

		// Sent whatever the count, but never sent if a delete call throws.
		owner.activity.handler.sendEmptyMessage(2);
	}
}
