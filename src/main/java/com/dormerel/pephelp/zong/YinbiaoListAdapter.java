/*
 * Supplies one row per entry of itemNames for YinbiaoPlayerActivity and draws the entry matching
 * selectedIndex in selectTextColor.
 */
package com.dormerel.pephelp.zong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * One row per phonetic item. selectedIndex is a list position, which counts the header, so row
 * position + 1 is compared with it.
 */
final class YinbiaoListAdapter extends BaseAdapter {

	final YinbiaoPlayerActivity activity;

	YinbiaoListAdapter(YinbiaoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// A null itemNames gives an empty list.
		return activity.itemNames == null ? 0 : activity.itemNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_play_zong, parent, false);
			// The second text view is hidden only on inflation; this adapter never shows it, so
			// recycled rows keep it hidden.
			view.findViewById(R.id.item_speak_textview_ch).setVisibility(View.GONE);
		}
		TextView textView = (TextView) view.findViewById(R.id.item_speak_textview_en);
		// Example: tapping list position 3 sets selectedIndex to 3, which highlights adapter row
		// 2, itemNames[2].
		textView.setTextColor(position + 1 == activity.selectedIndex ? activity.selectTextColor
				: activity.normalTextColor);
		textView.setText(activity.itemNames[position]);
		return view;
	}
}
