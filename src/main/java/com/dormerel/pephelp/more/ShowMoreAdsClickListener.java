/*
 * On click, gets the AppConnect instance for OtherSoftActivity and opens its more-apps list,
 * passing the activity as the context both times.
 */
package com.dormerel.pephelp.more;

import android.view.View;

import cn.waps.AppConnect;

final class ShowMoreAdsClickListener implements View.OnClickListener {

	final OtherSoftActivity activity;
	
	ShowMoreAdsClickListener(OtherSoftActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppConnect.getInstance(activity).showMore(activity);
	}

}
