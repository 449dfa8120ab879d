/*
 * Adapter for the storage-volume list in the path dialog. setItems supplies BookSummary rows, each
 * holding a volume path as its title and free-space text as its description. getView builds each
 * row, shows a check mark on the volume whose data root equals Constants.unsetPath, and attaches a
 * PathItemClickListener that starts the move to that volume.
 */
package com.dormerel.pephelp.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.model.BookSummary;
import com.dormerel.pephelp.common.Constants;

import java.util.ArrayList;

final class PathListAdapter extends BaseAdapter {

	final MoreInfoActivity activity;
	/**
	 * Raw list expected to hold BookSummary objects. It stays null until setItems is called, and
	 * getCount reports zero rows in that case.
	 */
	private ArrayList items;

	PathListAdapter(MoreInfoActivity activity) {
		super();
		this.activity = activity;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
		// A new row is inflated on every call and convertView is never reused, so no view state
		// carries over between positions.
		convertView = LayoutInflater.from(activity.context).inflate(
				R.layout.item_path_listview, null);
		TextView title = (TextView) convertView.findViewById(R.id.item_path_tv);
		TextView description = (TextView) convertView.findViewById(R.id.item_size_tv);
		ImageView selImg = (ImageView) convertView
				.findViewById(R.id.item_path_select);
		RelativeLayout rowLayout = (RelativeLayout) convertView
				.findViewById(R.id.item_path_layout);

		// The cast fails unless every element is a BookSummary.
		BookSummary book = (BookSummary) items.get(position);

		title.setText(book.getTitle());
		description.setText(book.getDescription());
		// mark the volume that currently holds the app data
		String dataRoot = book.getTitle() + "/wordspephelp";
		if (dataRoot.equals(Constants.unsetPath)) {
			selImg.setVisibility(View.VISIBLE);
		} else {
			selImg.setVisibility(View.INVISIBLE);
		}
		// The listener captures this row's book, so a tap resolves to this volume.
		rowLayout.setOnClickListener(new PathItemClickListener(this, book));
		return convertView;
	}
}
