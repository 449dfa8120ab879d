/*
 * Background copy from Constants.unsetPath into the chosen path plus a trailing slash. On success
 * it deletes the source and sends code 0 with the path; otherwise it sends code 1 with no path.
 */
package com.dormerel.pephelp.more;

import com.dormerel.pephelp.common.CommonUtils;
import com.dormerel.pephelp.common.Constants;

final class PathSelectTask implements Runnable {
	
	final MoreInfoActivity activity;
	private final String path;
	
	PathSelectTask(MoreInfoActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		boolean isSuccess = CommonUtils.copyDirectory(Constants.unsetPath, this.path + "/");
		if (isSuccess) {
			CommonUtils.deleteRecursively(Constants.unsetPath);
			activity.handler.obtainMessage(0, this.path).sendToTarget();
		} else {
			activity.handler.sendEmptyMessage(1);
		}
	}

}
