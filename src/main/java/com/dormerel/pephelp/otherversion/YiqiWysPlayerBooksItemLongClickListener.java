/*
 * Long-press listener for the player list. It asks the activity to save the pressed row through
 * saveRecord and shows one of three toasts depending on the returned code.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class YiqiWysPlayerBooksItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final YiqiWysPlayerBooksActivity activity;

	YiqiWysPlayerBooksItemLongClickListener(YiqiWysPlayerBooksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// 200 means the word is already in the book; other positive values mean success.
		long result = activity.saveRecord(position);
		if (result == 200L) {
			activity.showToast("生词本内已经有拉");
		} else if (result > 0) {
			activity.showToast("添加成功");
		} else {
			activity.showToast("添加失败");
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

}
