/*
 * Lists unitNames for YinbiaoUnitActivity as item_unit rows in textColor; a null array gives an
 * empty list.
 */
package com.dormerel.pephelp.zong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * One row per phonetics unit name.
 */
final class YinbiaoUnitAdapter extends BaseAdapter {

	final YinbiaoUnitActivity activity;

	YinbiaoUnitAdapter(YinbiaoUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.unitNames == null ? 0 : activity.unitNames.length;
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
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
		}
		TextView titleTextView = (TextView) convertView.findViewById(R.id.item_unit_textview);
		// The colour is set on every bind, so a changed textColor shows after the next redraw.
		titleTextView.setTextColor(activity.textColor);
		titleTextView.setText(activity.unitNames[position]);
		return convertView;
	}
}
