package com.dormerel.pephelp.more;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class AmountConfirmListener implements View.OnClickListener {

	final PointsActivity activity;
	private final Dialog dialog;
	private final EditText amountInput;

	AmountConfirmListener(PointsActivity a, EditText amountInput, Dialog dialog) {
		activity = a;
		this.amountInput = amountInput;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String rmb = amountInput.getText().toString().trim();
		float value = 0;
		try {
			// Any text Float.valueOf rejects ends here with a toast, and the dialog stays open for
			// another try. An empty field is not parsed, and gets its own toast below.
			if (rmb.length() > 0)
				value = Float.valueOf(rmb);
		} catch (Exception e) {
			activity.showToast("请输入正确的金额");
			return;
		}
		if (rmb.length() == 0) {
			activity.showToast("请输入金额");
		} else if (value < 1) {
			activity.showToast("金额至少1元");
		} else if (value > 100) {
			activity.showToast("最多充值100元");
		} else {
			activity.recharge(rmb);
			dialog.cancel();
		}

	}

}
