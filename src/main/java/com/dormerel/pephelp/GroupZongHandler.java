/*
 * Runs on the thread of its looper for GroupZongActivity. Message 2, which the zong delete tasks
 * send when they finish, dismisses the loading view and shows a toast. Every other code is
 * ignored.
 */
package com.dormerel.pephelp;

import android.os.Handler;
import android.os.Message;

final class GroupZongHandler extends Handler {
	final GroupZongActivity activity;

	GroupZongHandler(GroupZongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			return;
		case 2:
			this.activity.dismissLoading();
			this.activity.showToast("删除成功");
		}
	}
}
