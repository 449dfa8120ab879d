/*
 * Reacts to the pager switching tabs. It empties the current list, pauses playback, detaches the
 * old list view, then points the activity at the new page's ListView and loads the unit for that
 * tab. autoPlay starts false and is passed to loadUnit on each later selection.
 */
package com.dormerel.pephelp.books;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class PlayerPageChangeListener implements ViewPager.OnPageChangeListener {
    final PlayerBooksActivity activity;
    private boolean autoPlay;

    PlayerPageChangeListener(PlayerBooksActivity activity) {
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
        // Titles are cleared and the adapter notified before the adapter is removed, so the old
        // list shows no stale rows.
        if (this.activity.titles != null) {
            this.activity.titles.clear();
        }
        if (this.activity.listAdapter != null) {
            this.activity.listAdapter.notifyDataSetChanged();
        }
        this.activity.pausePlayback();
        this.activity.listView.setAdapter(null);
        this.activity.currentTab = position;
        this.activity.highlightTab(position);
        this.activity.listView = null;
        // Each pageViews entry must line up with its pager position and contain a view with id
        // play_listview_item.
        this.activity.listView = (ListView) ((View) this.activity.pageViews.get(position)).findViewById(R.id.play_listview_item);
        this.activity.loadUnit(this.autoPlay);
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
}
