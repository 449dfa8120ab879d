/*
 * Builds list rows for PlayerWordsActivity from its wordList, with the matching fileList entry on
 * a second line. Each bind reads the activity's typeface, text size, colours and currentIndex, so
 * rebinding picks up any change to them. Rows are inflated only when no view is recycled, and
 * their text views are cached in a WordItemHolder kept in the view tag.
 */
package com.dormerel.pephelp.otherversion;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * Rows for activity.wordList. fileList must be either empty or hold an entry for every wordList
 * position.
 */
final class WordsAdapter extends BaseAdapter {

	final PlayerWordsActivity activity;
	WordsAdapter(PlayerWordsActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public final int getCount() {
		// A null wordList gives zero rows, so no row is bound against it.
		return activity.wordList == null ? 0 : activity.wordList.size();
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
		WordItemHolder holder = null;
		// A recycled view already carries its holder, so only a new view is inflated and searched
		// for its text views.
		if (view == null) {
			holder = new WordItemHolder();
			view = activity.getLayoutInflater().inflate(R.layout.item_play_zong, parent, false);
			view.setTag(holder);
			holder.englishText = (TextView)view.findViewById(R.id.item_speak_textview_en);
			holder.chineseText = (TextView)view.findViewById(R.id.item_speak_textview_ch);
		}
		else {
			holder = (WordItemHolder)view.getTag();
		}
		// Style and colour are set on every bind because a recycled row may still carry another
		// row's settings.
		holder.englishText.setTypeface(activity.typeface);
		holder.englishText.setTextSize(activity.textSize);
		holder.chineseText.setTypeface(activity.typeface);
		holder.chineseText.setTextSize(activity.textSize);
		// Only the row at currentIndex is highlighted; with currentIndex 2, rows 0, 1 and 3 get
		// normalTextColor.
		if (position == activity.currentIndex) {
			holder.englishText.setTextColor(activity.selectTextColor);
			holder.chineseText.setTextColor(activity.selectTextColor);
		}
		else {
			holder.englishText.setTextColor(activity.normalTextColor);
			holder.chineseText.setTextColor(activity.normalTextColor);
		}
		holder.englishText.setText(activity.wordList.get(position));
		// An empty fileList hides the second line on all rows. An empty entry hides it on that
		// row only.
		if (activity.fileList.size() > 0) {
			if (!TextUtils.isEmpty(activity.fileList.get(position))) {
				holder.chineseText.setText(activity.fileList.get(position));
				holder.chineseText.setVisibility(View.VISIBLE);
			}
			else {
				holder.chineseText.setVisibility(View.GONE);
			}
		}
		else {
			holder.chineseText.setVisibility(View.GONE);
		}
		return view;
	}

}
