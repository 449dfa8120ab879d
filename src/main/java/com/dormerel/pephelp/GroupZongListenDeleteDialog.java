/*
 * Confirmation dialog for a GroupZongActivity entry. Confirming cancels it, shows the cancelable
 * loading text and starts GroupZongListenDeleteTask on a new thread; GroupZongHandler ends the
 * loading on message 2.
 */
package com.dormerel.pephelp;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class GroupZongListenDeleteDialog extends CommonDialogHelper {
	private final int index;
	final GroupZongActivity activity;

	GroupZongListenDeleteDialog(GroupZongActivity activity,
			Context context, int index) {
		super(context);
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
		dialog.cancel();
		this.activity.showCancelableLoading("文件删除中，请稍候...");
		new Thread(new GroupZongListenDeleteTask(this, index)).start();
	}
}
