/*
 * Reacts to the ViewPager landing on a new page. It empties and detaches the current sentence
 * list, pauses playback, records and highlights the new tab, and points sentenceListView at the
 * list inside the new page before starting a fresh load. The flag given to setAutoPlay decides
 * whether that load starts playing.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ListView;

import com.dormerel.pephelp.R;

final class SanPageChangeListener implements OnPageChangeListener {
    final HjbPlayerBooksActivity_san activity;
    private boolean autoPlay;

    SanPageChangeListener(HjbPlayerBooksActivity_san activity) {
        this.activity = activity;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public final void onPageSelected(int position) {
        if (this.activity.words != null) {
            // The old list is emptied and its adapter notified before the adapter is detached from
            // the old ListView.
            this.activity.words.clear();
        }
        if (this.activity.sentenceAdapter != null) {
            this.activity.sentenceAdapter.notifyDataSetChanged();
        }
        this.activity.pausePlayback();
        this.activity.sentenceListView.setAdapter(null);
        this.activity.tabIndex = position;
        this.activity.highlightTab(position);
        this.activity.sentenceListView = null;
        // Each page view must contain its own play_listview_item list; startLoading then fills
        // this one.
        this.activity.sentenceListView = (ListView) ((View) this.activity.pageViews.get(position)).findViewById(R.id.play_listview_item);
        this.activity.startLoading(this.autoPlay);
    }
}
