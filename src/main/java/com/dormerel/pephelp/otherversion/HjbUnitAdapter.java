/*
 * Builds the unit list rows for HjbUnitActivity. On each bind it asks the activity whether the
 * unit at that position in the current termIndex is downloaded and gives the row one of two looks.
 * Downloaded rows show the reload and right icons and no title indent. Other rows hide both icons
 * and indent the title. The reload icon gets a fresh HjbUnitReloadListener on every bind, carrying
 * the row's position.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * List adapter for HjbUnitActivity's unit rows. The row count follows activity.unitNames, so a
 * null array gives an empty list.
 */
final class HjbUnitAdapter extends BaseAdapter {
	
	final HjbUnitActivity activity;
	
	HjbUnitAdapter(HjbUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.unitNames == null ? 0 : activity.unitNames.length;
	}

	@Override
	public final Object getItem(int position) {
		// Rows are identified only by position; getItem and getItemId return fixed placeholders.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		HjbUnitViewHolder holder;
		if (convertView == null) {

			convertView = activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
			holder = new HjbUnitViewHolder();
			holder.rightIcon = (ImageView)convertView.findViewById(R.id.item_right);
			holder.reloadIcon = (ImageView)convertView.findViewById(R.id.item_unit_reload_iv);
			holder.titleView = (TextView)convertView.findViewById(R.id.item_unit_textview);
			// The text color is applied once at inflation because it does not vary by row.
			holder.titleView.setTextColor(activity.textColor);
			convertView.setTag(holder);

		} else {

			holder = (HjbUnitViewHolder)convertView.getTag();
		}

		// The title margin and icon visibility are set on every bind because a recycled row may
		// still carry the other state.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.titleView.getLayoutParams();
		// The check runs on every bind, so refreshing the list is enough for a newly downloaded
		// unit to change its look.
		if (activity.isUnitDownloaded(activity.termIndex, position)) {

			holder.reloadIcon.setVisibility(View.VISIBLE);
			holder.rightIcon.setVisibility(View.VISIBLE);
			layoutParams.leftMargin = 0;
		
		} else {
			
			// INVISIBLE keeps the right icon's space, GONE removes the reload icon, and the margin
			// indents the title.
			holder.rightIcon.setVisibility(View.INVISIBLE);
			holder.reloadIcon.setVisibility(View.GONE);
			// getDimension returns pixels as a float and the cast truncates it, e.g. 12.75 becomes
			// 12.
			layoutParams.leftMargin = (int)(activity.getResources().getDimension(R.dimen.unit_item_left_margin));
		}
		
		holder.titleView.setLayoutParams(layoutParams);
		// A new listener is made on each bind so a recycled row's reload icon acts on its current
		// position.
		holder.reloadIcon.setOnClickListener(new HjbUnitReloadListener(this, position));
		// Reading unitNames by position stays in range because getCount takes its value from the
		// same array's length.
		holder.titleView.setText(activity.unitNames[position]);

		return convertView;
	}
}
