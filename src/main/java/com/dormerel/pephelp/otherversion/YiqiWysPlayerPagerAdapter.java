/*
 * ViewPager adapter whose page count and pages both come from activity.pageViews. The object
 * returned by instantiateItem is the view itself, which lets isViewFromObject compare by identity
 * and destroyItem cast the object back to a View.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are the prebuilt views in activity.pageViews; this adapter only adds and removes them.
 */
final class YiqiWysPlayerPagerAdapter extends PagerAdapter {

	final YiqiWysPlayerBooksActivity activity;

	YiqiWysPlayerPagerAdapter(YiqiWysPlayerBooksActivity playerBooksActivity) {
		this.activity = playerBooksActivity;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public final int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = activity.pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
