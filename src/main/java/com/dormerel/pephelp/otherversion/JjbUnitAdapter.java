/*
 * Draws the unit list for the activity's current term, one row per entry in unitNames. At every
 * bind the activity is asked whether the unit is downloaded, which decides icon visibility and the
 * title indent. Rows are recycled through a holder in the view tag. Each bind attaches a fresh
 * reload listener that carries that row's position.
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
 * Unit list rows. A downloaded unit shows its reload and right icons with no left margin. Any
 * other unit hides both icons and is indented instead.
 */
final class JjbUnitAdapter extends BaseAdapter {

    final JjbUnitActivity activity;

    JjbUnitAdapter(JjbUnitActivity activity) {

        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // A null unitNames counts as an empty list, so the list can be shown before the names are
        // loaded.
        return activity.unitNames == null ? 0 : activity.unitNames.length;
    }

    @Override
    public final Object getItem(int position) {
        // There are no item objects and every id is 0, so callers must work from the position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        JjbUnitViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
            holder = new JjbUnitViewHolder();
            holder.rightIcon = (ImageView) view.findViewById(R.id.item_right);
            holder.reloadIcon = (ImageView) view.findViewById(R.id.item_unit_reload_iv);
            holder.titleView = (TextView) view.findViewById(R.id.item_unit_textview);
            // Text color is set only when a row is first inflated, so a later change to
            // activity.textColor reaches only new rows.
            holder.titleView.setTextColor(activity.textColor);
            view.setTag(holder);
        } else {
            holder = (JjbUnitViewHolder) view.getTag();
        }

        // Margin and icon visibility are set on every bind, because a recycled row still carries
        // the previous row's state.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        if(activity.isUnitDownloaded(activity.termIndex, position)) {
            holder.reloadIcon.setVisibility(View.VISIBLE);
            holder.rightIcon.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = 0;
        } else {
            // rightIcon becomes INVISIBLE and keeps its space, while reloadIcon becomes GONE and
            // gives up its space in the layout.
            holder.rightIcon.setVisibility(View.INVISIBLE);
            holder.reloadIcon.setVisibility(View.GONE);
            // getDimension gives the margin in pixels as a float, and the cast drops the fraction,
            // so 12.75 becomes 12.
            layoutParams.leftMargin = (int) activity.getResources().getDimension(R.dimen.unit_item_left_margin);
        }
        // The params are set again so the changed margin takes effect in the layout.
        holder.titleView.setLayoutParams(layoutParams);
        // A new listener is made on each bind so the reload icon acts on this position, not the
        // one the recycled view last showed.
        holder.reloadIcon.setOnClickListener(new JjbUnitReloadListener(this, position));
        holder.titleView.setText(activity.unitNames[position]);
        return view;
    }
}
