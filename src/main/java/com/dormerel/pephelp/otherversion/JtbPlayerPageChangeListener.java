/*
 * Keeps the book player in step with the ViewPager. Selecting a page pauses playback, moves
 * tabIndex and the tab highlight, points activity.listView at that page's list and loads the
 * page's track. Scroll callbacks do nothing. autoPlay is set from outside through setAutoPlay and
 * applies to every later page change.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class JtbPlayerPageChangeListener implements ViewPager.OnPageChangeListener {

    final JtbPlayerBooksActivity activity;
    private boolean autoPlay;

    JtbPlayerPageChangeListener(JtbPlayerBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Order matters. The old text is cleared and the list refreshed before the adapter is
        // detached. Only then is listView repointed at the new page's list and the track loaded.
        if (activity.textList != null) {
        	activity.textList.clear();
        }
        if (activity.listAdapter != null) {
        	activity.listAdapter.notifyDataSetChanged();
        }
        activity.pausePlayback();
        // The old list is left with no adapter, so only the newly selected page's list shows
        // listAdapter's rows.
        activity.listView.setAdapter(null);
        activity.tabIndex = position;
        activity.highlightTab(position);
        activity.listView = null;
        // pageViews must be indexed like the pager's pages, and each page must contain
        // play_listview_item.
        activity.listView = (ListView) ((View) activity.pageViews.get(position)).findViewById(R.id.play_listview_item);
        // Uses the value from the last setAutoPlay call, which is false until that is called.
        activity.loadTrack(autoPlay);
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
