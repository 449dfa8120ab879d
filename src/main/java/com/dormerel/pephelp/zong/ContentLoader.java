/*
 * Runnable for the load step of PlayerZongActivity. loadContent and loadTextStyle run in that
 * order, and message 100 is sent only after both have returned.
 */
package com.dormerel.pephelp.zong;

/**
 * Loads the unit's lines and the text style off the UI thread, then posts message 100.
 */
final class ContentLoader implements Runnable {

	final PlayerZongActivity activity;

	ContentLoader(PlayerZongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadContent();
		activity.loadTextStyle();
		activity.handler.sendEmptyMessage(100);
	}
}
