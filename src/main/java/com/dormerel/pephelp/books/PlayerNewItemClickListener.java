/*
 * Seeks playback to a tapped row's start time, tying each list row to the timeStamps entry that
 * message 1000 also uses to pick the highlighted row.
 */
package com.dormerel.pephelp.books;

import android.view.View;
import android.widget.AdapterView;

final class PlayerNewItemClickListener implements AdapterView.OnItemClickListener {
    PlayerNewItemClickListener(PlayerBooksActivityNew activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The row position indexes timeStamps directly, so timeStamps must have an entry for
        // every row, in the same order.
        activity.seekPlayback(activity.timeStamps.get(position));
    }

    final PlayerBooksActivityNew activity;
}
