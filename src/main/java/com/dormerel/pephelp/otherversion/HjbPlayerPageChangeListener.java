/*
 * Keeps the player in step with the tab pager. When a page is selected it clears the current
 * sentence list, pauses audio, points the activity's playListView at the list inside the chosen
 * page and reloads the section. currentTab is written before highlightTab and loadSection run, so
 * both see the new tab.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class HjbPlayerPageChangeListener implements OnPageChangeListener {
    final HjbPlayerBooksActivity activity;
    /**
     * Passed to loadSection on every later page change until setAutoPlay stores a new value.
     */
    private boolean autoPlay;

    HjbPlayerPageChangeListener(HjbPlayerBooksActivity activity) {
        this.activity = activity;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * On a tab change, the old list is emptied and audio paused. The adapter is detached while
     * playListView still points at the old page. Only then is playListView switched to the new
     * page's list before loading.
     */
    public final void onPageSelected(int position) {
        if (this.activity.textList != null) {
            this.activity.textList.clear();
        }
        if (this.activity.listAdapter != null) {
            this.activity.listAdapter.notifyDataSetChanged();
        }
        this.activity.pauseAudio();
        this.activity.playListView.setAdapter(null);
        this.activity.currentTab = position;
        this.activity.highlightTab(position);
        this.activity.playListView = null;
        // pageViews must hold a view for every pager position, each containing play_listview_item,
        // or the cast and lookup here fail.
        this.activity.playListView = (ListView) ((View) this.activity.pageViews.get(position)).findViewById(R.id.play_listview_item);
        // autoPlay is whatever setAutoPlay last stored; it starts as false.
        this.activity.loadSection(this.autoPlay);
    }
}
