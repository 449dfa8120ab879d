/*
 * Long-pressing a sentence row asks the activity to add a word record for that position, then
 * shows one of three toasts chosen by the returned code.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class JjbPlayerItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
	
	final JjbPlayerBooksActivity activity;

	JjbPlayerItemLongClickListener(JjbPlayerBooksActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// A result of 200 means the word is already present. Other positive values mean added, and
		// zero or less means failure.
		long result = activity.addWordRecord(position);
		if (result == 200L) {
			
			// This check must come before the general positive case, because 200 is itself
			// positive and would otherwise be reported as a new addition.
			activity.showToast("生词本内已经有拉");
		
		} else if (result > 0) {
			
			activity.showToast("添加成功");
		
		} else {
			
			activity.showToast("添加失败");
		}
		
		// Returning true consumes the long press.
		return true;
	}
}
