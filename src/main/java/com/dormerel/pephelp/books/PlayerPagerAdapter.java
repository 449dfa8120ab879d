/*
 * Serves the activity's prebuilt pageViews to the ViewPager. Each position adds its existing view
 * to the container, and destroyItem removes that view again, so pages are reused rather than
 * inflated.
 */
package com.dormerel.pephelp.books;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class PlayerPagerAdapter extends PagerAdapter {
    final PlayerBooksActivity activity;

    PlayerPagerAdapter(PlayerBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return this.activity.pageViews.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = (View) this.activity.pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so an identity check is
        // enough.
        return view == object;
    }
}
