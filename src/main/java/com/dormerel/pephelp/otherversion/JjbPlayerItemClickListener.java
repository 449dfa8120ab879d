/*
 * Tapping a sentence row seeks the player to that sentence's start, using the time stored in the
 * activity's timestamps list at the tapped position.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class JjbPlayerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	
	final JjbPlayerBooksActivity activity;

	JjbPlayerItemClickListener(JjbPlayerBooksActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The row position indexes timestamps directly, so sentences and timestamps must align one
		// to one.
		activity.seekTo((Integer)activity.timestamps.get(position));
	}
}
