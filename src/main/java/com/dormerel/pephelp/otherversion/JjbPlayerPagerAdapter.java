/*
 * Supplies the ViewPager with the views held in activity.pageViews. A page view is added to the
 * container when it is instantiated and removed when it is destroyed.
 */
package com.dormerel.pephelp.otherversion;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages come straight from activity.pageViews. Each page object is its own view, so
 * isViewFromObject compares by identity.
 */
final class JjbPlayerPagerAdapter extends PagerAdapter {
	
	final JjbPlayerBooksActivity activity;

	JjbPlayerPagerAdapter(JjbPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView(((View)object));
	}

	@Override
	public final int getCount() {

		// The page count follows pageViews, so pages added to that list after the adapter is set
		// need a notifyDataSetChanged call.
		return activity.pageViews.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {

		final View v = (View)activity.pageViews.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {

		return view == object;
	}
}
