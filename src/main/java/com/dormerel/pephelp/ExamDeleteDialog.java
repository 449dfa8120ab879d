/*
 * Confirmation dialog for one GroupUpExamActivity entry. Confirming closes the dialog, shows the
 * cancelable loading text and runs ExamDeleteTask on a new thread for the stored position.
 */
package com.dormerel.pephelp;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

final class ExamDeleteDialog extends CommonDialogHelper {
	final GroupUpExamActivity activity;
	private final int position;

	ExamDeleteDialog(GroupUpExamActivity activity, Context context,
			int position) {
		super(context);
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onDialogAction(Dialog dialog) {
		dialog.cancel();
		activity.showCancelableLoading("文件删除中，请稍候...");
		new Thread(new ExamDeleteTask(this, position)).start();
	}
}
