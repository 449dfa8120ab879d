package com.dormerel.pephelp.books;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * Rows come from the activity's titles list, with no rows while it is null.
 */
final class PlayerListAdapter extends BaseAdapter {
    final PlayerBooksActivity activity;

    PlayerListAdapter(PlayerBooksActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        PlayerListItemHolder playerlistitemholder;
        if (view == null) {
            playerlistitemholder = new PlayerListItemHolder();
            view = this.activity.getLayoutInflater().inflate(R.layout.item_play_rjb, viewGroup, false);
            view.setTag(playerlistitemholder);
            playerlistitemholder.titleView = (TextView) view.findViewById(R.id.item_textview);
        } else {
            playerlistitemholder = (PlayerListItemHolder) view.getTag();
        }
        // Typeface and size are applied on every bind, so a settings change shows after
        // notifyDataSetChanged.
        playerlistitemholder.titleView.setTypeface(this.activity.typeface);
        playerlistitemholder.titleView.setTextSize(this.activity.textSize);
        // Colour is set in both branches because recycled rows keep the highlight from an earlier
        // position.
        if (i == this.activity.sentenceIndex) {
            playerlistitemholder.titleView.setTextColor(this.activity.selectTextColor);
        } else {
            playerlistitemholder.titleView.setTextColor(this.activity.normalTextColor);
        }
        String s = (String) this.activity.titles.get(i);
        // Tab 0 shows the title, phonetic and translation separated by single spaces. phonetics
        // and translations must be at least as long as titles.
        if (this.activity.currentTab == 0) {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(s);
            stringbuffer.append(" ");
            stringbuffer.append((String) this.activity.phonetics.get(i)).append(" ");
            stringbuffer.append((String) this.activity.translations.get(i));
            playerlistitemholder.titleView.setText(stringbuffer.toString());
        } else {
            playerlistitemholder.titleView.setText(s);
        }
        return view;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        if (this.activity.titles == null) {
            return 0;
        }
        return this.activity.titles.size();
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
