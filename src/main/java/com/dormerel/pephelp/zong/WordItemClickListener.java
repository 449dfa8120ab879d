/*
 * Turns a tap on a main-player row into a seekTo call with that line's time from sentenceList.
 */
package com.dormerel.pephelp.zong;

import android.view.View;
import android.widget.AdapterView;

final class WordItemClickListener implements AdapterView.OnItemClickListener {

	final PlayerZongActivity activity;

	WordItemClickListener(PlayerZongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes sentenceList directly.
		activity.seekTo((Integer) activity.sentenceList.get(position));
	}
}
