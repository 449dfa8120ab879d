/*
 * Serves pages from activity.pageViews. The pager adds and removes those same views rather than
 * building new ones, and getCount follows the list's size.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager over the activity's prebuilt pageViews. The page view itself is the page key, so
 * isViewFromObject is an identity test.
 */
final class JtbPlayerPagerAdapter extends PagerAdapter {

    final JtbPlayerBooksActivity activity;

    JtbPlayerPagerAdapter(JtbPlayerBooksActivity playerBooksActivity) {
        activity = playerBooksActivity;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // object is the View that instantiateItem returned, so the cast always holds.
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // If pageViews changes size, notifyDataSetChanged must be called on this adapter before
        // the pager reads it again.
        return activity.pageViews.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The same View is reused each time. destroyItem must remove it before it is added again,
        // since a View can have only one parent.
        View view = (View) activity.pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View container, Object object) {
        // True only for the exact View that instantiateItem returned for the page.
        return container == object;
    }
}
