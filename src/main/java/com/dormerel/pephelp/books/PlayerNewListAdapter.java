/*
 * Renders the player list without data of its own. Every call reads the activity's texts,
 * typeface, textSize, colors and sentenceIndex, so the handler refreshes the list by updating
 * those fields and calling notifyDataSetChanged. Rows reuse one inflated item_play_rjb view per
 * slot through a holder kept in the view's tag. On page 0 each row also shows phonetic and
 * translation text.
 */
package com.dormerel.pephelp.books;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class PlayerNewListAdapter extends BaseAdapter {
    PlayerNewListAdapter(PlayerBooksActivityNew activity) {
        this.activity = activity;
    }

    public final int getCount() {
        // A null texts gives an empty list instead of an exception.
        return activity.texts == null ? 0 : activity.texts.size();
    }

    /**
     * No item is returned, so row data has to be read from activity.texts by position.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0L;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        PlayerNewListItemHolder holder;
        if (view == null) {
            holder = new PlayerNewListItemHolder();
            // Passing parent with false takes layout params from the list without attaching the
            // row, which the ListView does itself.
            view = activity.getLayoutInflater().inflate(
                    R.layout.item_play_rjb, parent, false);
            view.setTag(holder); // 将Holder存储到convertView中
            holder.titleView = (TextView) view.findViewById(R.id.item_textview);
        } else {
            // 直接从复用的View中提取Holder
            holder = (PlayerNewListItemHolder) view.getTag();
        }

        // Font, size and color are set on every bind because a recycled row may still carry
        // another row's style.
        holder.titleView.setTypeface(activity.typeface);
        holder.titleView.setTextSize(activity.textSize);

        // sentenceIndex is moved by message 1000 in PlayerBooksNewHandler as playback advances.
        if (position == activity.sentenceIndex) {
            holder.titleView.setTextColor(activity.selectTextColor);
        } else {
            holder.titleView.setTextColor(activity.normalTextColor);
        }

        String title = activity.texts.get(position);
        // On page 0 the title, phonetic and translation are joined with spaces, for example
        // "A B C". phonetics and translations need at least as many entries as texts.
        if (activity.currentTab == 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(title).append(" ");
            sb.append(activity.phonetics.get(position)).append(" ");
            sb.append(activity.translations.get(position));
            holder.titleView.setText(sb.toString());
        } else {
            holder.titleView.setText(title);
        }

        return view;
    }

    final PlayerBooksActivityNew activity;
}
