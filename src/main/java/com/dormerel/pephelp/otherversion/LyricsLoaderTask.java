/*
 * Loads the words player's lyrics in the background.
 */
package com.dormerel.pephelp.otherversion;

/**
 * Runs loadLyrics off the UI thread and then posts what=100 to the player handler.
 */
final class LyricsLoaderTask implements Runnable {

	final PlayerWordsActivity activity;

	LyricsLoaderTask(PlayerWordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			activity.loadLyrics();
		} finally {
			// Sent in finally, so the handler receives 100 even when loadLyrics throws.
			activity.playerHandler.sendEmptyMessage(100);
		}
	}
}
