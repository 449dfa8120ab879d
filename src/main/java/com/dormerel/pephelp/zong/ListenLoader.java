/*
 * Calls the four loaders one after another on the calling thread and sends message 100 only after
 * all have returned, so the handler builds the adapter from complete data.
 */
package com.dormerel.pephelp.zong;

/**
 * Loads the times, questions, transcript and answers off the UI thread, then posts message 100.
 */
final class ListenLoader implements Runnable {

	final ListenPlayerActivity activity;

	ListenLoader(ListenPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadTimeStamps();
		activity.loadTextLines();
		activity.loadOriginalText();
		activity.loadAnswers();
		activity.handler.sendEmptyMessage(100);
	}
}
