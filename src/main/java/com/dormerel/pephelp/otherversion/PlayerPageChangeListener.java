package com.dormerel.pephelp.otherversion;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class PlayerPageChangeListener implements OnPageChangeListener {
	
	final JjbPlayerBooksActivity activity;
	private boolean autoPlay;
	
	PlayerPageChangeListener(JjbPlayerBooksActivity activity) {
		
		this.activity = activity;
	}
	
	/**
	 * Stored and passed to loadAudio on the next page selection.
	 */
	public final void setAutoPlay(boolean autoPlay) {
		
		this.autoPlay = autoPlay;
	}
	
	@Override
	public final void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * The old list is cleared and redrawn and audio suspended before pageListView moves to the new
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
		activity.suspendAudio();
		// The adapter is detached from the outgoing page's list before the field points at the new
		// page's list.
		activity.pageListView.setAdapter(null);
		activity.currentTab = position;
		activity.highlightTab(position);
		activity.pageListView =  null;
		activity.pageListView = (ListView)((View)activity.pageViews.get(position)).findViewById(R.id.play_listview_item);
		activity.loadAudio(autoPlay);
	}
}
