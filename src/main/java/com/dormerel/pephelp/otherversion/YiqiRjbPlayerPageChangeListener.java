/*
 * Reacts to the book player's ViewPager settling on a new page. It empties the old page and pauses
 * playback, records the new tab, points listView at the new page's list and loads that tab's
 * audio. keepPlaying is the listener's only state of its own, and the settings confirm listener
 * sets it.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class YiqiRjbPlayerPageChangeListener implements ViewPager.OnPageChangeListener {

	/**
	 * This flag stays false until the settings dialog's play style sets it.
	 */
	private boolean keepPlaying;
	final YiqiRjbPlayerBooksActivity activity;

	YiqiRjbPlayerPageChangeListener(YiqiRjbPlayerBooksActivity playerBooksActivity) {
		this.activity = playerBooksActivity;
	}

	public final void setKeepPlaying(boolean keepPlaying) {
		this.keepPlaying = keepPlaying;
	}

	/**
	 * Only onPageSelected matters here, so the scroll callbacks are left empty.
	 */
	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		// The old page's list is emptied and its adapter notified before it is detached.
		if (activity.wordList != null) {
			activity.wordList.clear();
		}
		if (activity.listAdapter != null) {
			activity.listAdapter.notifyDataSetChanged();
		}
		activity.pausePlayback();
		// The adapter is detached from the old page's list before listView is pointed at the new
		// page's list.
		activity.listView.setAdapter(null);
		// currentTab is set before loadAudio runs, so the adapter's tab-0 formatting and the
		// handler's next-tab logic both see the new page.
		activity.currentTab = position;
		activity.highlightTab(position);
		activity.listView = null;
		// listView must refer to the new page before loadAudio runs. loadAudio gets the
		// keepPlaying flag set from the settings dialog.
		activity.listView = (ListView) activity.pageViews.get(position).findViewById(R.id.play_listview_item);
		activity.loadAudio(keepPlaying);
	}

}
