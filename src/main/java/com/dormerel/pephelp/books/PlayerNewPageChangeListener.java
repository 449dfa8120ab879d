/*
 * Reacts only to page selection on the player's ViewPager; the scroll callbacks are empty. On a
 * new page it empties the shared texts list, pauses playback, and points the activity's currentTab
 * and listView at the new page's list from pageViews. It then asks loadUnit to fill that list,
 * passing the autoPlay flag that setAutoPlay stores.
 */
package com.dormerel.pephelp.books;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class PlayerNewPageChangeListener implements ViewPager.OnPageChangeListener {
    PlayerNewPageChangeListener(PlayerBooksActivityNew activity) {
        this.activity = activity;
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Clears and pauses the old page and detaches its adapter before listView is switched to the
     * new page's list. After that, auto-play is applied with the flag set from the settings
     * dialog, which is false until it is set.
     */
    public final void onPageSelected(int position) {
        if (activity.texts != null) {
            activity.texts.clear();
        }

        if (activity.listAdapter != null) {
            activity.listAdapter.notifyDataSetChanged();
        }
        activity.pausePlayback();
        activity.listView.setAdapter(null);
        activity.currentTab = position;
        activity.highlightTab(position);
        activity.listView = null;

        View view = (View) activity.pageViews.get(position);
        // Each page view must contain play_listview_item, or listView becomes null and later calls
        // on it fail.
        activity.listView = (ListView) view
                .findViewById(R.id.play_listview_item);

        activity.loadUnit(autoPlay);
    }

    final PlayerBooksActivityNew activity;

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private boolean autoPlay;
}
