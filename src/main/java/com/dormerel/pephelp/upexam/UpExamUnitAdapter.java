/*
 * List adapter for the exam unit screen that shows one title row per entry in activity.unitTitles.
 * Rows use the activity's text color and a left margin taken from resources. The data stays in the
 * activity, and the adapter reads it only when the list asks for rows.
 */
package com.dormerel.pephelp.upexam;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class UpExamUnitAdapter extends BaseAdapter {
	final UpExamUnitActivity activity;

	UpExamUnitAdapter(UpExamUnitActivity upExamUnitActivity) {
		this.activity = upExamUnitActivity;
	}
	
	@Override
	public final int getCount() {
		// Shows zero rows while unitTitles is null, so the list stays empty instead of failing.
		return activity.unitTitles == null ? 0 : activity.unitTitles.length;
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
        // A row is inflated only when no recycled view is given. Color, margin and text are set on
        // every call because a reused row may hold old values.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
        }
        TextView titleTextView = (TextView) convertView.findViewById(R.id.item_unit_textview);
        titleTextView.setTextColor(activity.textColor);
        // The cast requires the title's parent in item_unit to be a RelativeLayout. Any other
        // parent layout would throw ClassCastException here.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        p.leftMargin = (int) activity.getResources().getDimension(R.dimen.unit_item_left_margin);
        titleTextView.setLayoutParams(p);
        // position is always below unitTitles.length, because getCount returns that length.
        titleTextView.setText(activity.unitTitles[position]);
        return convertView;
    }

}
