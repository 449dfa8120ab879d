/*
 * Supplies the book player's list rows from the activity's wordList. Each row gets the activity's
 * current typeface, size and colours, and the line at progress is highlighted. Handler messages
 * change wordList, progress or the text prefs and then call notifyDataSetChanged, and that is what
 * rebinds the rows here. How a row's text is split depends on currentTab.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

final class YiqiRjbPlayerBooksAdapter extends BaseAdapter {

	final YiqiRjbPlayerBooksActivity activity;

	YiqiRjbPlayerBooksAdapter(YiqiRjbPlayerBooksActivity playerBooksActivity) {
		this.activity = playerBooksActivity;
	}

	@Override
	public final int getCount() {
		// A null wordList counts as zero rows.
		return activity.wordList == null ? 0 : activity.wordList.size();
	}

	@Override
	public final Object getItem(int position) {
		// Rows are read straight from the activity's lists by position, so getItem returns null
		// and getItemId returns 0 for every row.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		// The holder caches the two TextViews, so findViewById runs only when a row is first
		// inflated.
		YiqiPlayerBooksItemHolder itemHolder = null;
		if (view == null) {
			itemHolder = new YiqiPlayerBooksItemHolder();
			view = activity.getLayoutInflater().inflate(R.layout.item_play_book, parent, false);
			view.setTag(itemHolder);

			itemHolder.englishText = (TextView) view.findViewById(R.id.item_textview);

			itemHolder.chineseText = (TextView) view.findViewById(R.id.item_textview_chinese);
		} else {
			// Recycled rows reuse the holder from the tag. Typeface, size and colour are set again
			// on every bind, so no values linger from the row's previous position.
			itemHolder = (YiqiPlayerBooksItemHolder) view.getTag();
		}

		itemHolder.englishText.setTypeface(activity.typeface);
		itemHolder.englishText.setTextSize(activity.textSize);
		itemHolder.chineseText.setTypeface(activity.typeface);
		// The Chinese line is 3 smaller than the English one, e.g. size 17 gives 14.
		itemHolder.chineseText.setTextSize(activity.textSize - 3);

		// progress is the row currently playing, and it is drawn in selectTextColor.
		if (position == activity.progress) {
			itemHolder.englishText.setTextColor(activity.selectTextColor);
			itemHolder.chineseText.setTextColor(activity.selectTextColor);
		} else {
			itemHolder.englishText.setTextColor(activity.normalTextColor);
			itemHolder.chineseText.setTextColor(activity.normalTextColor);
		}

		// getView is only asked for positions below getCount, which is 0 when wordList is null, so
		// this unchecked get is not reached with a null list.
		String item = activity.wordList.get(position);
		// Tab 0 joins word and tag with spaces, so tagList must be at least as long as wordList. A
		// shorter translationList leaves the Chinese line blank.
		if (activity.currentTab == 0) {
			StringBuffer wordAndTag = new StringBuffer();
			wordAndTag.append(item).append(" ").append(activity.tagList.get(position)).append(" ");
			itemHolder.englishText.setText(wordAndTag.toString());
			// The Chinese line is cleared first and is then filled from translationList when that
			// list has an entry at this position.
			itemHolder.chineseText.setText("");
			if (position >= activity.translationList.size()) {
				itemHolder.chineseText.setText("");
			} else {
				itemHolder.chineseText.setText(activity.translationList.get(position));
			}
		} else {
			// 以"____"分隔英文和中文
			int sep = item.indexOf("____");
			if (sep != -1) {
				itemHolder.englishText.setText(item.substring(0, sep));
				// sep + 4 skips the four underscores, so "apple____x" gives "apple" and "x".
				itemHolder.chineseText.setText(item.substring(sep + 4));
			} else {
				// An item without the separator is shown whole on the English line. The Chinese
				// line is emptied so that a recycled row keeps no old text.
				itemHolder.englishText.setText(item);
				itemHolder.chineseText.setText("");
			}
		}

		return view;
	}
}
