/*
 * Supplies the tab pager with page views the activity has already built instead of creating them.
 * As a result, the page count always equals pageViews.size() and each page object is the view
 * itself.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages come straight from the activity's pageViews list, indexed by position.
 */
final class HjbPlayerPagerAdapter extends PagerAdapter {
    final HjbPlayerBooksActivity activity;

    HjbPlayerPagerAdapter(HjbPlayerBooksActivity activity) {
        this.activity = activity;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The object handed back here is the view returned by instantiateItem, so it can be cast
        // and removed directly.
        container.removeView((View) object);
    }

    public final int getCount() {
        return this.activity.pageViews.size();
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        View view = (View) this.activity.pageViews.get(position);
        // Each view is added when its page is created and removed in destroyItem, so the same view
        // can be added again later.
        container.addView(view);
        return view;
    }

    /**
     * The page object is the view itself, so an identity check is enough.
     */
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
