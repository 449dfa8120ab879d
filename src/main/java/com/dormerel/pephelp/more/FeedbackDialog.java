/*
 * Confirm action for the feedback prompt. When CommonDialogHelper reports the action, the dialog
 * is cancelled first, then the AppConnect feedback screen opens with the context of the
 * MoreInfoActivity reached through the originating listener.
 */
package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.content.Context;

import com.dormerel.pephelp.common.CommonDialogHelper;

import cn.waps.AppConnect;

final class FeedbackDialog extends CommonDialogHelper {

	/**
	 * Used here only to reach the MoreInfoActivity and its context when the action fires.
	 */
	final FeedbackClickListener feedbackListener;

	FeedbackDialog(FeedbackClickListener listener, Context context) {
		super(context);
		feedbackListener = listener;
	}

	@Override
	public void onDialogAction(Dialog dialog) {
		dialog.cancel();
		AppConnect.getInstance(feedbackListener.activity.context).showFeedback(
				feedbackListener.activity.context);
	}

}
