/*
 * Builds the main player's rows from translateList, with an optional second line from typeList;
 * progress picks the one row drawn in selectTextColor.
 */
package com.dormerel.pephelp.zong;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * Rows for activity.translateList. typeList must be either empty or hold an entry for every
 * translateList position.
 */
final class WordListAdapter extends BaseAdapter {

	final PlayerZongActivity activity;

	WordListAdapter(PlayerZongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.translateList == null ? 0 : activity.translateList.size();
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
		// Unlike the other adapters, the second view is not hidden on inflation, because its
		// visibility is set on every bind below.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_play_zong, parent, false);
		}
		TextView englishText = (TextView) view.findViewById(R.id.item_speak_textview_en);
		TextView chineseText = (TextView) view.findViewById(R.id.item_speak_textview_ch);
		// The style fields are applied on every bind, so the notifyDataSetChanged after message 8
		// shows a new font or size at once.
		englishText.setTypeface(activity.typeface);
		englishText.setTextSize(activity.textSize);
		chineseText.setTypeface(activity.typeface);
		chineseText.setTextSize(activity.textSize);
		int color = position == activity.progress ? activity.selectTextColor : activity.normalTextColor;
		englishText.setTextColor(color);
		chineseText.setTextColor(color);
		englishText.setText((String) activity.translateList.get(position));
		// The second line shows the line's type label, which only play mode 200 fills.
		if (activity.typeList.size() > 0 && !TextUtils.isEmpty((String) activity.typeList.get(position))) {
			chineseText.setText((String) activity.typeList.get(position));
			chineseText.setVisibility(View.VISIBLE);
		} else {
			chineseText.setVisibility(View.GONE);
		}
		return view;
	}
}
