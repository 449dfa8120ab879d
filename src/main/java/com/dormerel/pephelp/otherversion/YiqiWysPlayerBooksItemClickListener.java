/*
 * Item-click listener for the player list that hands the tapped row's entry in timeStamps to
 * playAt. Rows and timeStamps share positions, so timeStamps needs an entry for every row shown.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class YiqiWysPlayerBooksItemClickListener implements AdapterView.OnItemClickListener {

	final YiqiWysPlayerBooksActivity activity;

	YiqiWysPlayerBooksItemClickListener(YiqiWysPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap seeks to that line's timestamp.
		activity.playAt(activity.timeStamps.get(position));
	}

}
