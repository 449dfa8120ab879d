package com.dormerel.pephelp.books;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * Row adapter for UnitBooksActivity. One row per entry in unitNames, and no rows while that array
 * is null.
 */
final class UnitBooksAdapter extends BaseAdapter {
    final UnitBooksActivity activity;

    UnitBooksAdapter(UnitBooksActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        UnitBooksViewHolder unitviewholder;
        // Inflate and look up child views only for a new row. Recycled rows get their holder back
        // from the view tag. Text colour does not vary by position, so it is set only here.
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.item_unit, viewGroup, false);
            unitviewholder = new UnitBooksViewHolder();
            unitviewholder.rightIcon = (ImageView) view.findViewById(R.id.item_right);
            unitviewholder.reloadIcon = (ImageView) view.findViewById(R.id.item_unit_reload_iv);
            unitviewholder.titleView = (TextView) view.findViewById(R.id.item_unit_textview);
            unitviewholder.titleView.setTextColor(this.activity.textColor);
            view.setTag(unitviewholder);
        } else {
            unitviewholder = (UnitBooksViewHolder) view.getTag();
        }
        // Both branches set both icons and the margin, because a recycled row keeps whatever the
        // previous position left.
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) unitviewholder.titleView.getLayoutParams();
        if (this.activity.isTermDownloaded(this.activity.unitIndex, i)) {
            unitviewholder.reloadIcon.setVisibility(View.VISIBLE);
            unitviewholder.rightIcon.setVisibility(View.VISIBLE);
            layoutparams.leftMargin = 0;
        } else {
            unitviewholder.rightIcon.setVisibility(View.INVISIBLE);
            unitviewholder.reloadIcon.setVisibility(View.GONE);
            layoutparams.leftMargin = (int) this.activity.getResources().getDimension(R.dimen.unit_item_left_margin);
        }
        unitviewholder.titleView.setLayoutParams(layoutparams);
        // A fresh listener on every bind, so the reload click uses this row's current position.
        unitviewholder.reloadIcon.setOnClickListener(new UnitBooksReloadListener(this, i));
        unitviewholder.titleView.setText(this.activity.unitNames[i]);
        return view;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        if (this.activity.unitNames == null) {
            return 0;
        }
        return this.activity.unitNames.length;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return 0;
    }
}
