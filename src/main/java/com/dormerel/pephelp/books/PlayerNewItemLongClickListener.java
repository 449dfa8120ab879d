/*
 * Saves the long-pressed row through the activity's saveWordAt and reports the outcome in one of
 * three toasts chosen from the returned code. Neither the list nor playback changes.
 */
package com.dormerel.pephelp.books;

import android.view.View;
import android.widget.AdapterView;

final class PlayerNewItemLongClickListener implements AdapterView.OnItemLongClickListener {
    PlayerNewItemLongClickListener(PlayerBooksActivityNew activity) {
        this.activity = activity;
    }

    public final boolean onItemLongClick(AdapterView<?> parent, View view,
            final int position, long id) {
        // 200 means the word is already in the word book, other positive values mean it was added,
        // and zero or less means failure. 200 is tested first because it is also positive.
        long result = activity.saveWordAt(position);
        // For example, a result of 200 shows the already-present toast, while 1 or 201 shows the
        // success toast.
        if (result == 200L) {
            activity.showToast("生词本内已经有拉");
        } else if (result > 0) {
            activity.showToast("添加成功");
        } else {
            activity.showToast("添加失败");
        }

        // Returning true consumes the long press so no click is also delivered for it.
        return true;
    }

    final PlayerBooksActivityNew activity;
}
