/*
 * On click, builds a FeedbackDialog tied to this listener and shows it. The message comes from the
 * advice_tip string, with confirm and cancel labels; the two boolean flags are passed straight to
 * CommonDialogHelper.
 */
package com.dormerel.pephelp.more;

import android.view.View;

import com.dormerel.pephelp.R;

final class FeedbackClickListener implements View.OnClickListener {

	final MoreInfoActivity activity;

	FeedbackClickListener(MoreInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new FeedbackDialog(this, activity)
				.showCommonDialog(activity.getResources().getString(R.string.advice_tip), "只提建议", "取消", false, true);

	}

}
