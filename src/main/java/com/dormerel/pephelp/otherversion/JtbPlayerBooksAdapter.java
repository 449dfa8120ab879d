/*
 * Fills the book player's line list, reading everything from JtbPlayerBooksActivity on each bind:
 * typeface, textSize, colours, sentenceIndex, tabIndex and the text lists. JtbPlayerBooksHandler
 * changes sentenceIndex or textList and calls notifyDataSetChanged, and the rows then redraw with
 * the new highlight and text. On tab 0 the title joins a text entry with its label and extraList
 * supplies the subtitle. On other tabs each entry is split into title and subtitle.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * One row per textList entry. The row at sentenceIndex uses the highlight colour and all others
 * use the normal colour.
 */
final class JtbPlayerBooksAdapter extends BaseAdapter {

    final JtbPlayerBooksActivity activity;

    JtbPlayerBooksAdapter(JtbPlayerBooksActivity playerBooksActivity) {
        activity = playerBooksActivity;
    }

    public final int getCount() {
        // A null textList shows as an empty list.
        return activity.textList == null ? 0 : activity.textList.size();
    }

    /**
     * Returns null. The click listeners work from the row position instead, as
     * JtbPlayerBooksItemClickListener does with timeList.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View view, ViewGroup viewGroup) {
        JtbPlayerBooksItemHolder holder;
        // Inflated with attachToRoot false so the ListView adds the row itself. The holder goes
        // into the tag so that recycled rows skip findViewById.
        if (view == null) {
            holder = new JtbPlayerBooksItemHolder();
	        view = activity.getLayoutInflater().inflate(R.layout.item_play_book, viewGroup, false);
            view.setTag(holder);
            holder.titleView = (TextView) view.findViewById(R.id.item_textview);
            holder.subtitleView = (TextView) view.findViewById(R.id.item_textview_chinese);
        } else {
            holder = (JtbPlayerBooksItemHolder) view.getTag();
        }
        // Typeface and size are reapplied on every bind, not only at inflation, so a change loaded
        // through message 8 also reaches recycled rows.
        holder.titleView.setTypeface(activity.typeface);
        holder.titleView.setTextSize((float) activity.textSize);
        holder.subtitleView.setTypeface(activity.typeface);
        // The subtitle is 3 smaller than the title, so 17 gives 14.
        holder.subtitleView.setTextSize((float) (activity.textSize - 3));
        // sentenceIndex is set by the handler's 1000 case. Exactly one row is highlighted while it
        // lies within the list.
        if (position == activity.sentenceIndex) {
            holder.titleView.setTextColor(activity.selectTextColor);
            holder.subtitleView.setTextColor(activity.selectTextColor);
        } else {
            holder.titleView.setTextColor(activity.normalTextColor);
            holder.subtitleView.setTextColor(activity.normalTextColor);
        }
        // The cast requires textList to hold Strings.
        String original = (String) activity.textList.get(position);
        // Tab 0 joins the textList and labelList entries at the same index. labelList must be at
        // least as long as textList.
        if (activity.tabIndex == 0) {
            // For text "apple" and label "n." the title becomes "apple n. ", trailing space
            // included.
            StringBuffer buffer = new StringBuffer();
            buffer.append(original).append(" ");
            buffer.append((String) activity.labelList.get(position)).append(" ");
            holder.titleView.setText(buffer.toString());
            holder.subtitleView.setText("");
            // extraList may be shorter than textList. Rows beyond it get a blank subtitle.
            if (position >= activity.extraList.size()) {
                holder.subtitleView.setText("");
            } else {
                holder.subtitleView.setText((CharSequence) activity.extraList.get(position));
            }
        } else {
            // Text and translation are separated by "____"
            int underlineIndex = original.indexOf("____");
            if (underlineIndex != -1) {
                holder.titleView.setText(original.substring(0, underlineIndex));
                // The 4 skips the separator. "Hi____Ni hao" gives the title "Hi" and the subtitle
                // "Ni hao". Only the first separator splits the text.
                holder.subtitleView.setText(original.substring(underlineIndex + 4));
            } else {
                holder.titleView.setText(original);
                holder.subtitleView.setText("");
            }
        }
        return view;
    }
}
