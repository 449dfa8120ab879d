/*
 * Binds the current tab's sentence rows. Each getView call reads the activity's lists, font, text
 * size, colors and progress, so any change to them appears after notifyDataSetChanged. Rows are
 * recycled through a view holder stored in each row's tag. On tab 0 each row is built from the
 * sentences, notes and translations lists at the same position. On other tabs one combined string
 * is split into the text and its translation.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerel.pephelp.R;

/**
 * Sentence list for the current tab, empty when sentences is null. The row at activity.progress is
 * highlighted.
 */
final class JjbPlayerListAdapter extends BaseAdapter {
	
	final JjbPlayerBooksActivity activity;

	JjbPlayerListAdapter(JjbPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {

		return activity.sentences == null ? 0 : activity.sentences.size();
	}

	@Override
	public final Object getItem(int position) {

		// Rows are addressed only by position. No item object or id is provided, so item click
		// listeners must use the position argument.
		return null;
	}

	@Override
	public final long getItemId(int position) {

		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		JjbPlayerViewHolder holder;

		// Only a fresh row is inflated and has its two views looked up. A recycled row reuses the
		// holder from its tag.
		if (convertView == null) {

			holder = new JjbPlayerViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_play_book, parent, false);
			convertView.setTag(holder);
			holder.textView = (TextView)convertView.findViewById(R.id.item_textview);
			holder.chineseTextView = (TextView)convertView.findViewById(R.id.item_textview_chinese);

		} else {

			holder = (JjbPlayerViewHolder)convertView.getTag();
		}

		// Font and size are reapplied on every bind so settings changes show after
		// notifyDataSetChanged. The translation is 3 smaller, so 17 gives 14.
		holder.textView.setTypeface(activity.fontTypeface);
		holder.textView.setTextSize(activity.textSize);
		holder.chineseTextView.setTypeface(activity.fontTypeface);
		holder.chineseTextView.setTextSize(activity.textSize - 3);

		// Every row gets a color on each bind, so a recycled row that was once highlighted loses
		// the highlight when progress moves on.
		if (position == activity.progress) {
			
			holder.textView.setTextColor(activity.selectTextColor);
			holder.chineseTextView.setTextColor(activity.selectTextColor);
		
		} else {
			
			holder.textView.setTextColor(activity.normalTextColor);
			holder.chineseTextView.setTextColor(activity.normalTextColor);
		}

		String value = (String) activity.sentences.get(position);
		// Tab 0 joins the sentence with its note. notes needs an entry at every position, while
		// translations may be shorter and then leave the row blank.
		if (activity.currentTab == 0) {

			StringBuffer lineBuffer = new StringBuffer();
			lineBuffer.append(value).append(" ");
			lineBuffer.append((String)activity.notes.get(position)).append(" ");
			holder.textView.setText(lineBuffer.toString());
			// The translation is cleared first so a recycled row never keeps an old one. The size
			// check then fills it; for example, position 5 with only 5 translations stays blank.
			holder.chineseTextView.setText("");
			if (position >= activity.translations.size()) {
				
				holder.chineseTextView.setText("");
			
			} else {
				
				holder.chineseTextView.setText((CharSequence)activity.translations.get(position));
			}

		} else {

			// a line holds the text and its translation separated by "____"
			int index = value.indexOf("____");
			if (index != -1) {
        	
				holder.textView.setText(value.substring(0, index));
				// Adding 4 skips the separator, so "Hello____Ni hao" splits into "Hello" and "Ni
				// hao".
				holder.chineseTextView.setText(value.substring(index + 4));
				
			} else {
	        	
				holder.textView.setText(value);
				holder.chineseTextView.setText("");
			}
		}

		return convertView;
	}
}
