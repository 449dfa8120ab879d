/*
 * Binds the player's sentence rows from the activity's shared lists, using textList for the count
 * and text and, on tab 0, titleList and noteList as well. Row views are recycled through a holder
 * kept in each row's tag. The row at the activity's progress index is drawn in the selected color,
 * so the activity moves the highlight by changing progress and calling notifyDataSetChanged.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class HjbPlayerListAdapter extends BaseAdapter {
    final HjbPlayerBooksActivity activity;

    HjbPlayerListAdapter(HjbPlayerBooksActivity activity) {
        this.activity = activity;
    }

    public final int getCount() {
        // A null textList gives zero rows, so getView is not asked to read the list in that state.
        return this.activity.textList == null ? 0 : this.activity.textList.size();
    }

    public final Object getItem(int position) {
        // getItem and getItemId return placeholders; rows are read by position from the activity's
        // lists instead.
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        HjbPlayerViewHolder holder;

        if (convertView == null) {
            holder = new HjbPlayerViewHolder();
            convertView = this.activity.getLayoutInflater().inflate(R.layout.item_play_rjb, parent, false);
            convertView.setTag(holder);
            // The holder is filled after being set as the tag, which works because the tag holds
            // the same object.
            holder.titleView = (TextView) convertView.findViewById(R.id.item_textview);
        } else {
            holder = (HjbPlayerViewHolder) convertView.getTag();
        }

        // Typeface, size and color are set on every bind, so changed settings show after
        // notifyDataSetChanged without reinflating rows.
        holder.titleView.setTypeface(this.activity.typeface);
        holder.titleView.setTextSize(this.activity.textSize);
        // Only the row whose index equals progress gets the selected color.
        if (position == this.activity.progress) {
            holder.titleView.setTextColor(this.activity.selectTextColor);
        } else {
            holder.titleView.setTextColor(this.activity.normalTextColor);
        }
        String word = (String) this.activity.textList.get(position);
        // On tab 0 a row joins the text, title and note at the same index with spaces. For
        // example, "cat", "n." and "a pet" become "cat n. a pet". titleList and noteList must be
        // at least as long as textList there.
        if (this.activity.currentTab == 0) {
            StringBuffer wordWithMeaning = new StringBuffer();
            wordWithMeaning.append(word).append(" ").append((String) this.activity.titleList.get(position)).append(" ").append((String) this.activity.noteList.get(position));
            holder.titleView.setText(wordWithMeaning.toString());
        } else {
            holder.titleView.setText(word);
        }
        return convertView;
    }
}
