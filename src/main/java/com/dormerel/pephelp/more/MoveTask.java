/*
 * Background job for the data move. If Constants.unsetPath already equals activity.path, it sends
 * code 2 without copying. Otherwise it copies to targetDir, deletes the source only after a
 * successful copy, and sends code 0, or code 1 on failure.
 */
package com.dormerel.pephelp.more;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;

final class MoveTask implements Runnable {

	final MoveClickListener listener;

	MoveTask(MoveClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (Constants.unsetPath.equals(listener.activity.path)) {
			listener.activity.handler.sendEmptyMessage(2);
		} else if (CommonUtils.copyDirectory(Constants.unsetPath, listener.activity.targetDir)) {
			CommonUtils.deleteRecursively(Constants.unsetPath);
			listener.activity.handler.sendEmptyMessage(0);
		} else {
			listener.activity.handler.sendEmptyMessage(1);
		}

	}

}
