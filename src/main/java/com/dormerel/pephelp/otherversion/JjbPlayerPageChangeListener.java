/*
 * Switching pages moves playback onto the newly selected tab. The shared sentences list is emptied
 * and playback paused. The active tab and its highlight are updated, listView is pointed at the
 * new page's list, and audio is loaded for it. setAutoPlay must be called before a page change for
 * its flag to apply.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class JjbPlayerPageChangeListener implements OnPageChangeListener {
	
	final JjbPlayerBooksActivity activity;
	/**
	 * Defaults to false, so page selections load audio without auto play until setAutoPlay(true)
	 * is called. The value then stays in effect for all later selections.
	 */
	private boolean autoPlay;
	
	JjbPlayerPageChangeListener(JjbPlayerBooksActivity activity) {
		
		this.activity = activity;
	}
	
	/**
	 * Stored and passed to loadAudio on the next page selection.
	 */
	public final void setAutoPlay(boolean autoPlay) {
		
		this.autoPlay = autoPlay;
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * The old list is cleared and redrawn and audio suspended before listView moves to the new
	 * page.
	 */
	@Override
	public final void onPageSelected(int position) {
		
		if (activity.sentences != null) {
			
			activity.sentences.clear();
		}
		if (activity.listAdapter != null) {
		
			activity.listAdapter.notifyDataSetChanged();
		}
		activity.pauseAudio();
		// The adapter is detached from the outgoing page's list before the field points at the new
		// page's list.
		activity.listView.setAdapter(null);
		activity.currentTab = position;
		activity.highlightTab(position);
		activity.listView =  null;
		activity.listView = (ListView)((View)activity.pageViews.get(position)).findViewById(R.id.play_listview_item);
		activity.loadAudio(autoPlay);
	}
}
