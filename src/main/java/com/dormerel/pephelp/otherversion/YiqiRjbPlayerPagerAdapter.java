/*
 * Feeds the book player's ViewPager the activity's ready-made page views by index. It adds a page
 * to the container when the pager asks for it and removes the page when the pager destroys it.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are the prebuilt views in activity.pageViews. This adapter only adds and removes them and
 * never inflates any.
 */
final class YiqiRjbPlayerPagerAdapter extends PagerAdapter {

	final YiqiRjbPlayerBooksActivity activity;

	YiqiRjbPlayerPagerAdapter(YiqiRjbPlayerBooksActivity playerBooksActivity) {
		this.activity = playerBooksActivity;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached. pageViews still holds it, so instantiateItem can add the same
		// view back later.
		container.removeView((View) object);
	}

	@Override
	public final int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = activity.pageViews.get(position);
		// The same view object is added each time, so destroyItem must have removed it first,
		// because a view can have only one parent.
		container.addView(view);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}
}
