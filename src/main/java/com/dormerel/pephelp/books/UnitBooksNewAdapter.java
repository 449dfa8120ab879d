/*
 * Fills the unit list of UnitBooksActivityNew with one row per entry in unitNames. A row's icons
 * and title indent show whether that unit of the current term is downloaded. Rows are recycled
 * through a UnitBooksNewViewHolder stored as the view tag. Tapping a row's reload icon asks the
 * activity to confirm a download for that position.
 */
package com.dormerel.pephelp.books;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class UnitBooksNewAdapter extends BaseAdapter {
    final UnitBooksActivityNew activity;


    UnitBooksNewAdapter(UnitBooksActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // A null array means no units are known, so the list is empty.
        if (this.activity.unitNames == null) {
            return 0;
        }
        return this.activity.unitNames.length;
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
        UnitBooksNewViewHolder holder;
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
            holder = new UnitBooksNewViewHolder();
            holder.rightIcon = (ImageView) view.findViewById(R.id.item_right);
            holder.reloadIcon = (ImageView) view.findViewById(R.id.item_unit_reload_iv);
            holder.titleView = (TextView) view.findViewById(R.id.item_unit_textview);
            // The colour is the same for every row, so it is applied only when a row is first
            // built.
            holder.titleView.setTextColor(this.activity.textColor);
            view.setTag(holder);
        } else {
            holder = (UnitBooksNewViewHolder) view.getTag();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        // Downloaded units show both icons with no title indent. Other units hide the right icon
        // but keep its space, remove the reload icon from layout, and indent the title by
        // unit_item_left_margin. Both paths reset all three, since a recycled row may carry the
        // other state.
        if (this.activity.isUnitDownloaded(this.activity.termIndex, position)) {
            holder.reloadIcon.setVisibility(View.VISIBLE);
            holder.rightIcon.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = 0;
        } else {
            holder.rightIcon.setVisibility(View.INVISIBLE);
            holder.reloadIcon.setVisibility(View.GONE);
            layoutParams.leftMargin = (int) this.activity.getResources().getDimension(R.dimen.unit_item_left_margin);
        }
        holder.titleView.setLayoutParams(layoutParams);
        // The listener is replaced on every bind so a reused icon confirms the unit now shown.
        holder.reloadIcon.setOnClickListener(new UnitBooksNewReloadListener(this, position));
        holder.titleView.setText(this.activity.unitNames[position]);
        return view;
    }
}
