/*
 * Handles a long press on a sentence row by asking the activity to store that row as a record,
 * then shows one of three toasts chosen by the returned code.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class HjbPlayerItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final HjbPlayerBooksActivity activity;
	HjbPlayerItemLongClickListener(HjbPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// 200 is checked first and means the word is already present. Other positive values mean
		// success. Returning true consumes the long click.
		long result = activity.insertRecord(position);
		if (result == 200L) {
			activity.showToast("生词本内已经有拉");
		}
		else {
			// Zero and negative results both fall through to the failure toast.
			if (result > 0) {
				activity.showToast("添加成功");
			}
			else {
				activity.showToast("添加失败");
			}
		}
		return true;
	}

	
}
