/*
 * On click, asks the AppConnect instance for the owning activity's context to check for updates,
 * using that same context.
 */
package com.dormerel.pephelp.more;

import android.view.View;

import cn.waps.AppConnect;

final class CheckUpdateClickListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	CheckUpdateClickListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppConnect.getInstance(activity.context).checkUpdate(activity.context);
	}

}
