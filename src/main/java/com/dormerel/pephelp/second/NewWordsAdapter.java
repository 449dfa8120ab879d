/*
 * Renders each entry of the activity's words list, each one a BookInfo, as a single text line made
 * from its name, author and cover. Rows use a two-text layout with the second text hidden and the
 * first colored with the activity's theme color.
 */
package com.dormerel.pephelp.second;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;
import com.dormerel.pephelp.model.BookInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class NewWordsAdapter extends BaseAdapter {
    final NewWordsActivity activity;

    NewWordsAdapter(final NewWordsActivity activity) {
        this.activity = activity;
    }

    public final int getCount() {
        // A null list counts as empty until the loader's result arrives.
        return activity.words == null ? 0 : activity.words.size();
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        NewWordsViewHolder holder = null;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_play_zong, parent, false);
            holder = new NewWordsViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_speak_textview_en);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.item_speak_textview_ch);
            // Visibility and color are set only at inflation; recycled rows keep them, which holds
            // because neither changes per item.
            holder.subtitleView.setVisibility(View.GONE);
            holder.titleView.setTextColor(activity.textColor);
            convertView.setTag(holder);
        } else {
            holder = (NewWordsViewHolder) convertView.getTag();
        }

        BookInfo wordInfo = (BookInfo) activity.words.get(position);
        // Starts empty so that a failed decode shows only the author and cover parts.
        String title = "";

        // Entries from 100 on store their text URL-encoded
        if (wordInfo.getPageCount() >= 100) {
            try {
                // The name is decoded as UTF-8 URL encoding; for example, a+b becomes "a b" and
                // %20 becomes a space.
                title = URLDecoder.decode(wordInfo.getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            title = wordInfo.getName();
        }

        // Example: title hello, author A and cover B give "hello  A B", with two spaces after the
        // title and one between the others.
        holder.titleView.setText(new StringBuilder(String.valueOf(title)).append("  ").append(wordInfo.getAuthor()).append(" ").append(wordInfo.getCover()).toString());
        return convertView;
    }
}
