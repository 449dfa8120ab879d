/*
 * Feeds the ViewPager straight from activity.pageViews, the same list PlayerNewPageChangeListener
 * takes the selected page's list view from. Because instantiateItem adds the stored view itself,
 * that view must have no other parent when the pager asks for it, or addView fails.
 */
package com.dormerel.pephelp.books;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are prebuilt views kept in pageViews. instantiateItem returns the view itself, so
 * isViewFromObject compares by identity.
 */
final class PlayerNewPagerAdapter extends PagerAdapter {
    PlayerNewPagerAdapter(PlayerBooksActivityNew activity) {
        this.activity = activity;
    }

    public final void destroyItem(ViewGroup container, int position,
            Object object) {
        // The view is only detached from the container and stays in pageViews, so it can be added
        // again later.
        container.removeView((View) object);
    }

    public final int getCount() {
        return activity.pageViews.size();
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        View v = (View) activity.pageViews.get(position);
        container.addView(v);
        return v;
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    final PlayerBooksActivityNew activity;
}
