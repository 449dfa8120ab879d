/*
 * Handles the result codes that MoveTask sends through the activity's handler. Code 0 means the
 * data was copied: the paths are switched and persisted, and a success dialog follows. Code 2
 * means source and target matched: only a dialog is shown. Code 1 means failure: a toast appears
 * and the loading indicator is dismissed.
 */
package com.dormerel.pephelp.more;

import android.os.Handler;
import android.os.Message;

import com.dormerel.pephelp.HomeGroupActivity;
import com.dormerel.pephelp.common.Constants;

final class MoveResultHandler extends Handler {

	final MoveSdcardActivity activity;

	MoveResultHandler(MoveSdcardActivity activity) {
		// The no-argument Handler constructor binds to the Looper of the creating thread, so this
		// must be built on a thread that has one.
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The shared path is switched before setDataDirs runs and before rootPathKey is
			// committed.
			Constants.unsetPath = activity.path;
			HomeGroupActivity.setDataDirs(activity, activity.prefs);
			activity.prefs.edit()
					.putString(Constants.rootPathKey, activity.path).commit();
			activity.dismissLoading();
			(new MoveSuccessDialog(this, activity)).showTipDialogWithCallback(
					"移动成功！建议您退出应用，然后重新进入，保证软件的正常运行。", "我知道了");
			break;
		// No copy took place, so the path settings stay untouched.
		case 2:
			activity.dismissLoading();
			(new MoveSamePathDialog(this, activity))
					.showTipDialogWithCallback(
							"移动成功！建议您退出应用，然后重新进入，保证软件的正常运行。", "我知道了");
			break;
		case 1:
			activity.showToast("移动失败，请检查外插的sd卡是否存在");
			activity.dismissLoading();
			break;
		default:
			break;
		}
	}

}
