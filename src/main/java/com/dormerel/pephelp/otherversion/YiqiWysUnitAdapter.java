/*
 * Lists the units named in the activity's unitNames array and marks which ones are downloaded for
 * the current termIndex. A downloaded unit shows its right and reload icons with the title flush
 * left. A unit that is not downloaded hides both icons and indents the title by
 * unit_item_left_margin. Each row's reload icon gets a click listener tied to that row's position.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class YiqiWysUnitAdapter extends BaseAdapter {
    final YiqiWysUnitActivity activity;

    YiqiWysUnitAdapter(YiqiWysUnitActivity activity) {
        this.activity = activity;
    }

    public final int getCount() {
        // A null unitNames array gives an empty list.
        return this.activity.unitNames == null ? 0 : this.activity.unitNames.length;
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        YiqiWysUnitViewHolder holder;

        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.item_unit, parent, false);
            holder = new YiqiWysUnitViewHolder();
            holder.rightView = (ImageView) convertView.findViewById(R.id.item_right);
            holder.reloadView = (ImageView) convertView.findViewById(R.id.item_unit_reload_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_unit_textview);
            // Text color is set only when the row is first inflated, since it is the same for
            // every position.
            holder.titleView.setTextColor(this.activity.textColor);
            convertView.setTag(holder);
        } else {
            holder = (YiqiWysUnitViewHolder) convertView.getTag();
        }

        // Margin and icon visibility are reset on every call, because a recycled row may come from
        // a unit in the other download state.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleView.getLayoutParams();
        if (this.activity.isUnitDownloaded(this.activity.termIndex, position)) {
            holder.reloadView.setVisibility(View.VISIBLE);
            holder.rightView.setVisibility(View.VISIBLE);
            params.leftMargin = 0;
        } else {
            holder.rightView.setVisibility(View.INVISIBLE);
            // GONE removes the reload icon from layout, while INVISIBLE keeps the space of the
            // right icon.
            holder.reloadView.setVisibility(View.GONE);
            params.leftMargin = (int) this.activity.getResources().getDimension(R.dimen.unit_item_left_margin);
        }
        holder.titleView.setLayoutParams(params);
        // A new listener on each bind keeps the reload action on the current position even when
        // the row view is recycled.
        holder.reloadView.setOnClickListener(new YiqiWysUnitReloadListener(this, position));
        holder.titleView.setText(this.activity.unitNames[position]);
        return convertView;
    }
}
