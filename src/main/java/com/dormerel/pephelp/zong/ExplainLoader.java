/*
 * Runs on a worker thread and sets activity.content before posting message 0, so the receiver of
 * that message finds the text already loaded.
 */
package com.dormerel.pephelp.zong;

/**
 * Reads the page off the UI thread, then posts message 0 for LoadHtmlHandler.
 */
final class ExplainLoader implements Runnable {

	final ExplainActivity activity;

	ExplainLoader(ExplainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.content = activity.readRawResource(activity.rawResId);
		activity.handler.sendEmptyMessage(0);
	}
}
