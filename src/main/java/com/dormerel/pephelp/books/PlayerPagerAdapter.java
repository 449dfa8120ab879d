package com.dormerel.pephelp.books;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager over the activity's prebuilt pageViews. destroyItem only detaches a view, and
 * instantiateItem re-adds the same instance from the list.
 */
final class PlayerPagerAdapter extends PagerAdapter {
    final PlayerBooksActivity activity;

    PlayerPagerAdapter(PlayerBooksActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.support.v4.view.PagerAdapter
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override // android.support.v4.view.PagerAdapter
    public final int getCount() {
        return this.activity.pageViews.size();
    }

    @Override // android.support.v4.view.PagerAdapter
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        View view = (View) this.activity.pageViews.get(i);
        viewGroup.addView(view);
        return view;
    }

    @Override // android.support.v4.view.PagerAdapter
    public final boolean isViewFromObject(View view, Object obj) {
        // Each page's view is also its key object, so identity comparison is enough.
        return view == obj;
    }
}
