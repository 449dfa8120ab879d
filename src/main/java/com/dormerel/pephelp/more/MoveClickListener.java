/*
 * Starts a data move. It shows a cancelable loading indicator, then runs MoveTask on a new thread
 * so the copy stays off the UI thread.
 */
package com.dormerel.pephelp.more;

import android.view.View;

final class MoveClickListener implements View.OnClickListener {

	final MoveSdcardActivity activity;

	MoveClickListener(MoveSdcardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showCancelableLoading("数据迁移中，请稍候...");
		(new Thread(new MoveTask(this))).start();

	}

}
