/*
 * Fills the unit list of UnitBooksActivity. Each row shows unitNames[position] and marks whether
 * that unit of the current term is downloaded. Rows reuse a UnitBooksViewHolder kept as the view
 * tag. Tapping a row's reload icon opens the activity's download dialog for that position.
 */
package com.dormerel.pephelp.books;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class UnitBooksAdapter extends BaseAdapter {
    final UnitBooksActivity activity;

    UnitBooksAdapter(UnitBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        UnitBooksViewHolder holder;
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
            holder = new UnitBooksViewHolder();
            holder.rightIcon = (ImageView) view.findViewById(R.id.item_right);
            holder.reloadIcon = (ImageView) view.findViewById(R.id.item_unit_reload_iv);
            holder.titleView = (TextView) view.findViewById(R.id.item_unit_textview);
            // Text colour is set only on first inflation because it does not vary by position.
            holder.titleView.setTextColor(this.activity.textColor);
            view.setTag(holder);
        } else {
            holder = (UnitBooksViewHolder) view.getTag();
        }
        // A downloaded unit shows both icons with no left margin. Otherwise the right icon is
        // hidden but keeps its space, the reload icon leaves the layout, and the title is indented
        // by unit_item_left_margin. Both branches set every value, since a recycled row may come
        // from a unit in the other state.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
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
        // A new listener is attached on every bind so a recycled icon acts on the row it now
        // shows, not the one it was built for.
        holder.reloadIcon.setOnClickListener(new UnitBooksReloadListener(this, position));
        holder.titleView.setText(this.activity.unitNames[position]);
        return view;
    }

    @Override
    public final int getCount() {
        // A null array gives an empty list.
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
}
