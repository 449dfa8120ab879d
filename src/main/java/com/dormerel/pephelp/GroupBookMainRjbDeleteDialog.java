/*
 * Confirmation dialog for one GroupBookMainActivity row. Confirming cancels the dialog, shows the
 * cancelable loading text and starts GroupBookMainRjbDeleteTask with the stored position.
 */
package com.dormerel.pephelp;

import android.app.Dialog;
import android.content.Context;
import com.dormerel.pephelp.common.CommonDialogHelper;

final class GroupBookMainRjbDeleteDialog extends CommonDialogHelper {
	/**
	 * Package-visible so the task can read unitCounts and post to the handler through its owner
	 * field.
	 */
	final GroupBookMainActivity activity;
	private final int position;

	GroupBookMainRjbDeleteDialog(GroupBookMainActivity activity, Context context,
			int position) {
		super(context);
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onDialogAction(Dialog dialog) {
		dialog.cancel();
		activity.showCancelableLoading("文件删除中，请稍候...");

		// Deletion runs on a plain background thread; completion comes back as message 2 on the
		// activity's handler.
		new Thread(new GroupBookMainRjbDeleteTask(this, position)).start();
	}
}
