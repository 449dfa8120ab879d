/*
 * When the offers screen closes, asks AppConnect to refresh the points for PointsActivity, which
 * receives the result, and shows a cancelable loading view.
 */
package com.dormerel.pephelp.more;

import cn.waps.AppConnect;
import cn.waps.AppListener;

final class OffersCloseListener extends AppListener {
	final PointsActivity activity;

	OffersCloseListener(PointsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onOffersClose() {
		AppConnect.getInstance(this.activity).getPoints(this.activity);
		activity.showCancelableLoading("正在刷新你的积分数，请稍候...");
	}
}
