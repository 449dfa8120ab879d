/*
 * Builds ZongUnitActivity's unit rows. Each item_unit view keeps its three child views in a
 * ZongUnitItemHolder stored in the tag. Every bind re-checks isUnitDownloaded for termIndex and
 * the position to set the icons and margin, and attaches a reload listener for that position.
 */
package com.dormerel.pephelp.zong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * One row per unit title of the current term. Completion comes from isUnitDownloaded.
 */
final class ZongUnitAdapter extends BaseAdapter {

	final ZongUnitActivity activity;

	ZongUnitAdapter(ZongUnitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.titles == null ? 0 : activity.titles.length;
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
		ZongUnitItemHolder holder = null;
		// Views are looked up only on inflation; recycled rows reuse the holder, so the title
		// colour is set once per view.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
			holder = new ZongUnitItemHolder();
			holder.rightIcon = (ImageView) view.findViewById(R.id.item_right);
			holder.reloadIcon = (ImageView) view.findViewById(R.id.item_unit_reload_iv);
			holder.titleText = (TextView) view.findViewById(R.id.item_unit_textview);
			holder.titleText.setTextColor(activity.textColor);
			view.setTag(holder);
		} else {
			holder = (ZongUnitItemHolder) view.getTag();
		}
		// Incomplete rows hide the reload icon and indent the title by unit_item_left_margin.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
		// Both branches set every visibility and the margin, so a recycled row never keeps its
		// previous unit's state.
		if (activity.isUnitDownloaded(activity.termIndex, position)) {
			holder.reloadIcon.setVisibility(View.VISIBLE);
			holder.rightIcon.setVisibility(View.VISIBLE);
			params.leftMargin = 0;
		} else {
			// INVISIBLE keeps the right icon's space, while GONE removes the reload icon from
			// layout and from taps.
			holder.rightIcon.setVisibility(View.INVISIBLE);
			holder.reloadIcon.setVisibility(View.GONE);
			params.leftMargin = (int) activity.getResources().getDimension(R.dimen.unit_item_left_margin);
		}
		// The params are set back so the changed margin is applied to the view.
		holder.titleText.setLayoutParams(params);
		// A new listener is made on each bind because a recycled row may now stand for another
		// position.
		holder.reloadIcon.setOnClickListener(new ZongUnitReloadListener(this, position));
		holder.titleText.setText(activity.titles[position]);
		return view;
	}
}
