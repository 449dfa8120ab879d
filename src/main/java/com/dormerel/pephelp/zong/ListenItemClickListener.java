/*
 * Turns a tap on a listening-player paragraph row into a seekTo call with that paragraph's stored
 * start time.
 */
package com.dormerel.pephelp.zong;

import android.view.View;
import android.widget.AdapterView;

final class ListenItemClickListener implements AdapterView.OnItemClickListener {

	final ListenPlayerActivity activity;

	ListenItemClickListener(ListenPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The paragraph position indexes timeList directly.
		activity.seekTo((Integer) activity.timeList.get(position));
	}
}
