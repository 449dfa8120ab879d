/*
 * Confirmation dialog for a speaking entry of GroupZongActivity, held in the owner field.
 * Confirming cancels the dialog, shows the cancelable loading text and hands the raw index to
 * GroupZongSpeakDeleteTask.
 */
package com.dormerel.pephelp;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class GroupZongSpeakDeleteDialog extends CommonDialogHelper {
	private final int index;
	final GroupZongActivity owner;

	GroupZongSpeakDeleteDialog(GroupZongActivity activity,
			Context context, int index) {
		super(context);
		this.owner = activity;
		this.index = index;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.cancel();
		this.owner.showCancelableLoading("文件删除中，请稍候...");
		// Files are deleted on a new thread. The loading indicator stays up until the handler
		// receives message 2.
		new Thread(new GroupZongSpeakDeleteTask(this, index)).start();
	}
}
