/*
 * Feeds the lines of the current tab to the player's list view and holds no data of its own.
 * Everything comes from YiqiWysPlayerBooksActivity fields: contents gives the row count and text,
 * tags and translations add to tab 0, and typeface, textSize and progress set how each row looks.
 * The activity refreshes it with notifyDataSetChanged whenever those fields change.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class YiqiWysPlayerBooksAdapter extends BaseAdapter {

	final YiqiWysPlayerBooksActivity activity;

	YiqiWysPlayerBooksAdapter(YiqiWysPlayerBooksActivity playerBooksActivity) {
		this.activity = playerBooksActivity;
	}

	@Override
	public final int getCount() {
		return activity.contents == null ? 0 : activity.contents.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		// A view is inflated, and its holder stored as the tag, only when no recycled view is
		// given. A reused view gets its holder back from the tag.
		YiqiPlayerBooksItemHolder itemHolder = null;
		if (view == null) {
			itemHolder = new YiqiPlayerBooksItemHolder();
			view = activity.getLayoutInflater().inflate(R.layout.item_play_book, parent, false);
			view.setTag(itemHolder);

			itemHolder.englishText = (TextView) view.findViewById(R.id.item_textview);

			itemHolder.chineseText = (TextView) view.findViewById(R.id.item_textview_chinese);
		} else {
			itemHolder = (YiqiPlayerBooksItemHolder) view.getTag();
		}

		itemHolder.englishText.setTypeface(activity.typeface);
		itemHolder.englishText.setTextSize(activity.textSize);
		itemHolder.chineseText.setTypeface(activity.typeface);
		// The Chinese line is three size units smaller, so 17 becomes 14.
		itemHolder.chineseText.setTextSize(activity.textSize - 3);

		// progress is the row currently playing, and it is drawn in selectedTextColor.
		if (position == activity.progress) {
			itemHolder.englishText.setTextColor(activity.selectedTextColor);
			itemHolder.chineseText.setTextColor(activity.selectedTextColor);
		} else {
			itemHolder.englishText.setTextColor(activity.normalTextColor);
			itemHolder.chineseText.setTextColor(activity.normalTextColor);
		}

		String item = activity.contents.get(position);
		// Tab 0 joins word and tag with spaces; the translation goes on the second line.
		if (activity.currentTab == 0) {
			StringBuffer wordAndTag = new StringBuffer();
			// tags is read at the same position without a bounds check, unlike translations, so it
			// must have at least as many entries as contents.
			wordAndTag.append(item).append(" ").append(activity.tags.get(position)).append(" ");
			itemHolder.englishText.setText(wordAndTag.toString());
			if (position >= activity.translations.size()) {
				itemHolder.chineseText.setText("");
			} else {
				itemHolder.chineseText.setText(activity.translations.get(position));
			}
		} else {
			// 以"____"分隔英文和中文
			int sep = item.indexOf("____");
			if (sep != -1) {
				itemHolder.englishText.setText(item.substring(0, sep));
				// sep + 4 skips the four-character separator, so "apple____red" shows apple on the
				// first line and red on the second.
				itemHolder.chineseText.setText(item.substring(sep + 4));
			} else {
				itemHolder.englishText.setText(item);
				itemHolder.chineseText.setText("");
			}
		}

		return view;
	}
}
