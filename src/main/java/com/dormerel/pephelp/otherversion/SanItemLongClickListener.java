/*
 * Long-pressing a sentence row asks the activity to save that row as a word, then shows a toast
 * chosen from the numeric result of saveWord.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class SanItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final HjbPlayerBooksActivity_san activity;

    SanItemLongClickListener(HjbPlayerBooksActivity_san activity) {
        this.activity = activity;
    }

    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        long result = this.activity.saveWord(position);
        // 200 is tested before the positive check, so it gets its own message even though it is
        // above 0; zero or a negative result counts as failure.
        if (result == 200) {
            this.activity.showToast("生词本内已经有拉");
        } else if (result > 0) {
            this.activity.showToast("添加成功");
        } else {
            this.activity.showToast("添加失败");
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
