/*
 * Feeds the activity's words list into the sentence ListView, one text row per entry, and
 * highlights the row at sentenceIndex. Rows are recycled through a SanItemViewHolder kept in each
 * view's tag.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class SanListAdapter extends BaseAdapter {
    final HjbPlayerBooksActivity_san activity;

    SanListAdapter(HjbPlayerBooksActivity_san activity) {
        this.activity = activity;
    }

    public final int getCount() {
        // A null words list counts as empty, so the list shows no rows until a load assigns one.
        return this.activity.words == null ? 0 : this.activity.words.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        SanItemViewHolder holder;

        // A row is inflated and given its holder only when no recycled view is offered; a recycled
        // view brings its holder back through getTag.
        if (convertView == null) {
            holder = new SanItemViewHolder();
            convertView = this.activity.getLayoutInflater().inflate(R.layout.item_play_rjb, parent, false);
            convertView.setTag(holder);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_textview);
        } else {
            holder = (SanItemViewHolder) convertView.getTag();
        }

        // Typeface, size and color are set on every call because a recycled row may still carry
        // another row's highlight color or an older font.
        holder.titleView.setTypeface(this.activity.typeface);
        holder.titleView.setTextSize((float) this.activity.fontSize);
        if (position == this.activity.sentenceIndex) {
            holder.titleView.setTextColor(this.activity.selectTextColor);
        } else {
            holder.titleView.setTextColor(this.activity.normalTextColor);
        }
        holder.titleView.setText((String) this.activity.words.get(position));
        return convertView;
    }
}
