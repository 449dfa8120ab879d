/*
 * Backs the Wys unit list. Each row shows a unit name, and whether that part is on the device for
 * the term in activity.termIndex decides the tick icon, the reload icon and the title indent.
 * Inflated rows are reused through a UnitItemHolder kept in the view's tag. Each bind attaches a
 * WysUnitReloadListener that asks the activity for a forced re-download prompt for that row.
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
 * One row per unit name of the current term. Completion comes from isPartComplete.
 */
final class WysUnitAdapter extends BaseAdapter {

	final WysUnitActivity activity;
	WysUnitAdapter(WysUnitActivity activity) {
		this.activity = activity;
	}
	@Override
	public final int getCount() {
		// A null unitNames gives an empty list, so the adapter can be attached before the names
		// are loaded.
		return activity.unitNames == null? 0 : activity.unitNames.length;
	}
	@Override
	public final Object getItem(int position) {
		// Row clicks are handled by position alone, so no item object or stable id is supplied.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		UnitItemHolder holder = null;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
			holder = new UnitItemHolder();
			holder.rightIcon = (ImageView)view.findViewById(R.id.item_right);
			holder.reloadIcon = (ImageView)view.findViewById(R.id.item_unit_reload_iv);
			holder.titleText = (TextView)view.findViewById(R.id.item_unit_textview);
			// Set only at inflation because the colour doesn't vary by position.
			holder.titleText.setTextColor(activity.textColor);
			view.setTag(holder);
		}
		else {
			holder = (UnitItemHolder)view.getTag();
		}
		// Visibility and margin are set in both branches since rows are recycled. Incomplete rows
		// hide the reload icon (GONE) and indent the title by unit_item_left_margin.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleText.getLayoutParams();
		// termIndex is read on every bind, so after the term changes the rows show completion for
		// the new term once the list redraws.
		if (activity.isPartComplete(activity.termIndex, position)) {
			holder.reloadIcon.setVisibility(View.VISIBLE);
			holder.rightIcon.setVisibility(View.VISIBLE);
			params.leftMargin = 0;
		}
		else {
			holder.rightIcon.setVisibility(View.INVISIBLE);
			holder.reloadIcon.setVisibility(View.GONE);
			params.leftMargin = (int) activity.getResources().getDimension(R.dimen.unit_item_left_margin);
		}
		// The params object is set back on the view so that the changed left margin takes effect.
		holder.titleText.setLayoutParams(params);
		// A fresh listener on each bind, so a recycled icon acts on its current position.
		holder.reloadIcon.setOnClickListener(new WysUnitReloadListener(this, position));
		// position is always below unitNames.length here, because getCount bounds the rows by the
		// same array.
		holder.titleText.setText(activity.unitNames[position]);
		return view;
	}
}
