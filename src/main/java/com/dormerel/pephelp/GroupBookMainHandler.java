/*
 * Main-thread handler for GroupBookMainActivity that reacts only to message 2, hiding the loading
 * indicator and then showing a deletion-success toast.
 */
package com.dormerel.pephelp;

import android.os.Handler;
import android.os.Message;

final class GroupBookMainHandler extends Handler {
	final GroupBookMainActivity activity;

	GroupBookMainHandler(GroupBookMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// Every other what value is ignored.
		default:
			return;
		case 2:
			this.activity.dismissLoading();
			this.activity.showToast("删除成功");
		}
	}
}
