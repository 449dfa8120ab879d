/*
 * Handles taps on the phonetics list: the tapped list position is stored and its clip plays, then
 * the list redraws so the selected row changes colour.
 */
package com.dormerel.pephelp.zong;

import android.view.View;
import android.widget.AdapterView;

final class YinbiaoItemClickListener implements AdapterView.OnItemClickListener {

	final YinbiaoPlayerActivity activity;

	YinbiaoItemClickListener(YinbiaoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header tip.
		if (position == 0) {
			return;
		}
		// selectedIndex keeps the list position including the header, and YinbiaoListAdapter
		// offsets it by one.
		activity.selectedIndex = position;
		activity.playClip(position);
		activity.adapter.notifyDataSetChanged();
	}
}
