/*
 * Feeds GroupUpExamActivity's list with one cell per entry in titles, built from item_group_zong
 * with a view holder kept in each view's tag. Taps go to openUnit, and long presses on positions 0
 * to 2 go to confirmDelete, both through small listener classes that hold the position.
 */
package com.dormerel.pephelp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class GroupUpExamAdapter extends BaseAdapter {
	final GroupUpExamActivity activity;

	GroupUpExamAdapter(GroupUpExamActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return this.activity.titles.length;
	}

	@Override
	public final Object getItem(int position) {
		// Items carry no data object or id. Callers work from the position, and the text comes
		// from titles[position].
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
		// A new view is inflated without attaching it to the parent, and its holder is stored in
		// the tag. A recycled view reads the holder back, so findViewById runs only once per view.
		if (view == null)
		{
			view = this.activity.getLayoutInflater().inflate(
					R.layout.item_group_zong, parent, false);
			viewHolder = new GroupZongItemViewHolder();
			viewHolder.textView = ((TextView) view
					.findViewById(R.id.item_group_gridview_tv));
			viewHolder.newTagView = ((ImageView) view
					.findViewById(R.id.item_group_gridview_iv_newtag));
			view.setTag(viewHolder);
		} else {

			viewHolder = (GroupZongItemViewHolder) view
					.getTag();
		}
		viewHolder.textView.setText(this.activity.titles[position]);
		// Listeners are set again on every bind because a recycled view may have been bound to a
		// different position before.
		view
				.setOnClickListener(new GroupUpExamItemClickListener(this, position));
		// Only the word parts (0 to 2) have downloaded files to delete.
		if (position < 3)
			view
					.setOnLongClickListener(new GroupUpExamItemLongClickListener(
							this, position));
		return view;
	}
}
