/*
 * Supplies the rows of the listening player's list. pageIndex parity chooses whether textList or
 * originalTextList backs the rows, progress picks the highlighted row, and answersShown decides
 * whether question rows carry their answer.
 */
package com.dormerel.pephelp.zong;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * Rows of the current page: even pages show the question paragraphs (with each paragraph's answer
 * while answers are shown), odd pages the transcript paragraphs.
 */
final class ListenPageAdapter extends BaseAdapter {

	final ListenPlayerActivity activity;

	ListenPageAdapter(ListenPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// Only parity counts, so page 2 acts like page 0 and page 3 like page 1; a null list gives
		// zero rows.
		if (activity.pageIndex % 2 == 0) {
			return activity.textList == null ? 0 : activity.textList.size();
		}
		return activity.originalTextList == null ? 0 : activity.originalTextList.size();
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
		if (view == null) {
			// The second text view is hidden only on inflation; this adapter never shows it, so
			// recycled rows keep it hidden.
			view = activity.getLayoutInflater().inflate(R.layout.item_play_zong, parent, false);
			view.findViewById(R.id.item_speak_textview_ch).setVisibility(View.GONE);
		}
		TextView textView = (TextView) view.findViewById(R.id.item_speak_textview_en);
		// Typeface, size and colour are set on every bind so recycled rows pick up the activity's
		// current style.
		textView.setTypeface(activity.typeface);
		textView.setTextSize(activity.textSize);
		textView.setTextColor(position == activity.progress ? activity.selectedTextColor
				: activity.normalTextColor);
		String text;
		if (activity.pageIndex % 2 == 0) {
			text = (String) activity.textList.get(position);
			// The length check lets answers be shorter than textList: with 5 paragraphs and 3
			// answers, rows 3 and 4 show only the question.
			if (activity.answersShown && position < activity.answers.length) {
				text += "\n" + activity.answers[position];
			}
		} else {
			text = (String) activity.originalTextList.get(position);
		}
		textView.setText(text);
		return view;
	}
}
