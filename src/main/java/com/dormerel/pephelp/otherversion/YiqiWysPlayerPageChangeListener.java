/*
 * Treats each ViewPager page as one tab. When a page is selected, it pauses playback, clears and
 * detaches the old list, points activity.listView at the new page's list and reloads content.
 * keepPlaying, set from the play settings dialog, is passed on to loadUnit.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class YiqiWysPlayerPageChangeListener implements ViewPager.OnPageChangeListener {

	private boolean keepPlaying;
	final YiqiWysPlayerBooksActivity activity;

	YiqiWysPlayerPageChangeListener(YiqiWysPlayerBooksActivity playerBooksActivity) {
		this.activity = playerBooksActivity;
	}

	public final void setKeepPlaying(boolean keepPlaying) {
		this.keepPlaying = keepPlaying;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// The old page's list is emptied and detached before listView moves to the new page.
		if (activity.contents != null) {
			activity.contents.clear();
		}
		if (activity.listAdapter != null) {
			activity.listAdapter.notifyDataSetChanged();
		}
		activity.pausePlayback();
		activity.listView.setAdapter(null);
		activity.currentTab = position;
		activity.highlightTab(position);
		// Each page view holds its own list under play_listview_item. The list adapter is bound to
		// that list later, in message 100 of the handler.
		activity.listView = (ListView) activity.pageViews.get(position).findViewById(R.id.play_listview_item);
		activity.loadUnit(keepPlaying);
	}

}
