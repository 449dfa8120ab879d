package com.dormerel.pephelp.books;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping row i seeks to timeStamps[i], so timeStamps needs an entry for every visible row.
 */
final class PlayerItemClickListener implements AdapterView.OnItemClickListener {
    final PlayerBooksActivity activity;

    PlayerItemClickListener(PlayerBooksActivity playerBooksActivity) {
        this.activity = playerBooksActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        this.activity.playPosition(this.activity.timeStamps.get(i).intValue());
    }
}
