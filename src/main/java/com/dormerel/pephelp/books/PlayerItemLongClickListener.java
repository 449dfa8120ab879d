package com.dormerel.pephelp.books;

import android.view.View;
import android.widget.AdapterView;

/**
 * Saves row i. A result of 200 means it was already saved, any other positive value means added,
 * and anything else means failed.
 */
final class PlayerItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PlayerBooksActivity activity;

    PlayerItemLongClickListener(PlayerBooksActivity playerBooksActivity) {
        this.activity = playerBooksActivity;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
        long l1 = this.activity.saveWordRecord(i);
        if (l1 == 200L)
            this.activity.showToast("收藏本内已经有拉");
        else
        if (l1 > 0L)
            this.activity.showToast("添加成功");
        else
            this.activity.showToast("添加失败");
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
