/*
 * Seeks the word player to a tapped row. timeList must hold Integer start times aligned one-to-one
 * with the list positions.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class WordItemClickListener implements AdapterView.OnItemClickListener {

	final PlayerWordsActivity activity;

	WordItemClickListener(PlayerWordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a row seeks to that word's start time.
		activity.seekToWord(((Integer) activity.timeList.get(position)).intValue());
	}
}
