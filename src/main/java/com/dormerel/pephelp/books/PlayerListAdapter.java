/*
 * Binds each row of the player list to one TextView, reading titles, phonetics, translations,
 * typeface, size, colours, the highlighted index and the current tab straight from the activity's
 * fields. Rows are recycled through a PlayerListItemHolder kept as the view tag. The row count
 * follows titles, so the list only changes after titles changes and notifyDataSetChanged is
 * called.
 */
package com.dormerel.pephelp.books;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class PlayerListAdapter extends BaseAdapter {
    final PlayerBooksActivity activity;

    PlayerListAdapter(PlayerBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        PlayerListItemHolder holder;
        if (view == null) {
            holder = new PlayerListItemHolder();
            view = this.activity.getLayoutInflater().inflate(R.layout.item_play_rjb, parent, false);
            view.setTag(holder);
            holder.titleView = (TextView) view.findViewById(R.id.item_textview);
        } else {
            holder = (PlayerListItemHolder) view.getTag();
        }
        // Font, size and colour are set on every call because a recycled row keeps whatever its
        // previous position left on it.
        holder.titleView.setTypeface(this.activity.typeface);
        holder.titleView.setTextSize(this.activity.textSize);
        // Only the row at sentenceIndex gets selectTextColor; with sentenceIndex 3, row 3 is
        // highlighted and every other row uses normalTextColor.
        if (position == this.activity.sentenceIndex) {
            holder.titleView.setTextColor(this.activity.selectTextColor);
        } else {
            holder.titleView.setTextColor(this.activity.normalTextColor);
        }
        String title = (String) this.activity.titles.get(position);
        // On tab 0 a row reads title, phonetic and translation joined by single spaces, so
        // phonetics and translations need an entry at every position titles has.
        if (this.activity.currentTab == 0) {
            StringBuffer text = new StringBuffer();
            text.append(title);
            text.append(" ");
            text.append((String) this.activity.phonetics.get(position)).append(" ");
            text.append((String) this.activity.translations.get(position));
            holder.titleView.setText(text.toString());
        } else {
            holder.titleView.setText(title);
        }
        return view;
    }

    @Override
    public final int getCount() {
        // A null list shows an empty list instead of failing.
        if (this.activity.titles == null) {
            return 0;
        }
        return this.activity.titles.size();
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
