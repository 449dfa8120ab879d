/*
 * Lists the current term's units for YiqiRjbUnitActivity, one row per unitTitles entry. On each
 * bind it asks isUnitDownloaded about the row, shows or hides the arrow and reload icons and
 * shifts the title to match. It also gives the reload icon a listener that holds this row's
 * position.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class YiqiRjbUnitAdapter extends BaseAdapter {

	final YiqiRjbUnitActivity activity;

	YiqiRjbUnitAdapter(YiqiRjbUnitActivity unitActivity) {
		this.activity = unitActivity;
	}

	@Override
	public final int getCount() {
		// A null unitTitles gives an empty list.
		return activity.unitTitles == null ? 0 : activity.unitTitles.length;
	}

	@Override
	public final Object getItem(int position) {
		// Rows are indexed straight into unitTitles, so getItem returns null and getItemId returns
		// 0 for every row.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		RelativeLayout.LayoutParams layoutParams;

		YiqiRjbUnitViewHolder itemHolder;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
			itemHolder = new YiqiRjbUnitViewHolder();

			itemHolder.rightIcon = (ImageView) view.findViewById(R.id.item_right);
			itemHolder.reloadIcon = (ImageView) view.findViewById(R.id.item_unit_reload_iv);
			itemHolder.titleText = (TextView) view.findViewById(R.id.item_unit_textview);
			
			// Text colour is set only at inflation because it is the same for every row.
			itemHolder.titleText.setTextColor(activity.textColor);

			view.setTag(itemHolder);
		} else {
			itemHolder = (YiqiRjbUnitViewHolder) view.getTag();
		}

		// Downloaded rows show both icons with no left margin. Other rows hide the arrow while
		// keeping its space, drop the reload icon and indent the title.
		layoutParams = (RelativeLayout.LayoutParams) itemHolder.titleText.getLayoutParams();
		if (activity.isUnitDownloaded(activity.termIndex, position)) {
			// 已下载
			itemHolder.reloadIcon.setVisibility(View.VISIBLE);
			itemHolder.rightIcon.setVisibility(View.VISIBLE);
			layoutParams.leftMargin = 0;
		} else {
			// 未下载
			itemHolder.rightIcon.setVisibility(View.INVISIBLE);
			itemHolder.reloadIcon.setVisibility(View.GONE);
			// getDimension returns pixels as a float, and the cast truncates that value to an int.
			layoutParams.leftMargin = (int) activity.getResources().getDimension(
					R.dimen.unit_item_left_margin);
		}
		itemHolder.titleText.setLayoutParams(layoutParams);

		// A new listener is attached on each bind so a recycled row's reload icon targets its
		// current position.
		itemHolder.reloadIcon.setOnClickListener(new YiqiRjbUnitReloadListener(this, position));
		itemHolder.titleText.setText(activity.unitTitles[position]);

		return view;
	}
}
