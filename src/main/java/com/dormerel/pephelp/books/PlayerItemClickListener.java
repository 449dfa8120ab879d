package com.dormerel.pephelp.books;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping row position seeks to timeStamps[position], so timeStamps needs an entry for every
 * visible row.
 */
final class PlayerItemClickListener implements AdapterView.OnItemClickListener {
    final PlayerBooksActivity activity;

    PlayerItemClickListener(PlayerBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.playPosition(this.activity.timeStamps.get(position).intValue());
    }
}
