/*
 * Adapter that shows one row per entry of the activity's titles array, inflating item_group_zong
 * and reusing recycled views through GroupZongItemViewHolder. Each bind sets a click listener that
 * opens that position and, for positions above 0, a long-click listener that asks to delete it.
 */
package com.dormerel.pephelp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupZongListAdapter extends BaseAdapter {
	final GroupZongActivity activity;

	GroupZongListAdapter(GroupZongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// A null titles array gives an empty list instead of an exception.
		if (this.activity.titles == null)
			return 0;
		return this.activity.titles.length;
	}

	@Override
	public final Object getItem(int position) {
		// getItem and getItemId return placeholders, because rows are bound straight from titles
		// by position.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final View getView(int position, View view,
			ViewGroup parent) {
		GroupZongItemViewHolder viewHolder;
		if (view == null)
		{
			view = this.activity.getLayoutInflater().inflate(
					R.layout.item_group_zong, parent, false);
			viewHolder = new GroupZongItemViewHolder();
			viewHolder.textView = ((TextView) view
					.findViewById(R.id.item_group_gridview_tv));
			viewHolder.newTagView = ((ImageView) view
					.findViewById(R.id.item_group_gridview_iv_newtag));
			// The holder is stored as the view's tag so the else branch can recover it when this
			// view comes back recycled.
			view.setTag(viewHolder);
		} else {

			viewHolder = (GroupZongItemViewHolder) view
					.getTag();
		}
		// titles must still have at least position + 1 entries here, or this throws.
		viewHolder.textView.setText(this.activity.titles[position]);
		// Listeners are replaced on each bind because a recycled view still holds the previous
		// position's listener.
		view
				.setOnClickListener(new GroupZongItemClickListener(this, position));
		// Position 0 has no delete, so a recycled view drops the long-click listener it held.
		if (position > 0)
			view
					.setOnLongClickListener(new GroupZongItemLongClickListener(
							this, position));
		else
			view.setOnLongClickListener(null);
		return view;
	}
}
