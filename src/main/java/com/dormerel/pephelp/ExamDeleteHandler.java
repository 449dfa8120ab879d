/*
 * Hides the activity's loading indicator and shows a toast when it receives message code 2; any
 * other code is ignored.
 */
package com.dormerel.pephelp;

import android.os.Handler;
import android.os.Message;

final class ExamDeleteHandler extends Handler {
	final GroupUpExamActivity activity;

	ExamDeleteHandler(GroupUpExamActivity groupUpExamActivity) {
		super();
		this.activity = groupUpExamActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			activity.dismissLoading();
			activity.showToast("删除成功");
			break;
		}
	}
}
