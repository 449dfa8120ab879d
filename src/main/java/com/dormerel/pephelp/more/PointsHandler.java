/*
 * On message 0, dismisses the loading indicator and redisplays the points total from getPoints2.
 * It ignores every other code.
 */
package com.dormerel.pephelp.more;

import android.os.Handler;
import android.os.Message;

final class PointsHandler extends Handler {

	final PointsActivity activity;

	PointsHandler(PointsActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			activity.dismissLoading();
			activity.pointsValue.setText("当前积分值:" + activity.getPoints2());
			break;
		default:
			break;
		}
	}

}
