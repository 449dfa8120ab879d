package com.dormerel.pephelp.books;

import android.view.View;
import android.widget.AdapterView;

/**
 * Saves row position. A result of 200 means it was already saved, any other positive value
 * means added, and anything else means failed.
 */
final class PlayerItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PlayerBooksActivity activity;

    PlayerItemLongClickListener(PlayerBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        long result = this.activity.saveWordRecord(position);
        if (result == 200L)
            this.activity.showToast("收藏本内已经有拉");
        else
        if (result > 0L)
            this.activity.showToast("添加成功");
        else
            this.activity.showToast("添加失败");
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
