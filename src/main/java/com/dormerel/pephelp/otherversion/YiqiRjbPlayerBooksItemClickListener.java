/*
 * Handles row taps in the book player list: a tap seeks playback to that row's line by passing its
 * timeList entry to playFrom. Nothing else about playback changes here.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class YiqiRjbPlayerBooksItemClickListener implements AdapterView.OnItemClickListener {

	final YiqiRjbPlayerBooksActivity activity;
	YiqiRjbPlayerBooksItemClickListener(YiqiRjbPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// timeList needs an entry for every row. A tap seeks to that line's timestamp.
		activity.playFrom(activity.timeList.get(position));
	}

	
}
