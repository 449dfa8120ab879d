/*
 * Fills a grid with one cell per course name held by the activity. A cell is inflated only when
 * none is recycled, and its views are cached in a holder stored as the view's tag. Each bind sets
 * the title and icon, then attaches new tap and long-press listeners bound to that position, which
 * call back into the activity.
 */
package com.dormerel.pephelp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupGridAdapter extends BaseAdapter {
	final GroupBookMainActivity activity;

	GroupGridAdapter(GroupBookMainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null name array gives an empty grid instead of failing.
		return activity.courseNames == null ? 0 : activity.courseNames.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GridItemViewHolder holder;
		if (convertView == null) {
			holder = new GridItemViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_group_grid, parent, false);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_group_gridview_tv);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_group_gridview_iv_ic);

			convertView.setTag(holder);
		} else {
			holder = (GridItemViewHolder) convertView.getTag();
		}
		holder.title.setText(activity.courseNames[position]);
		// Past the eighth item the first set reuses a shared icon
		if (activity.bookType == 0 && position > 7) {
			holder.icon.setImageResource(R.drawable.rjb_book09);
		} else {
			// iconRes is taken as a drawable id, and position 3 shows iconRes + 3, so icons need
			// consecutive ids.
			holder.icon.setImageResource(activity.iconRes
					+ position);
		}

		// Listeners are replaced on each bind because a recycled cell may now show a different
		// position.
		convertView.setOnClickListener(new GridClickListener(this, position));
		convertView.setOnLongClickListener(new GridLongClickListener(this,
				position));

		return convertView;
	}
}
