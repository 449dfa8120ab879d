/*
 * Tapping a row in the sentence list starts playback at that row's timestamp.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class SanItemClickListener implements AdapterView.OnItemClickListener {
    final HjbPlayerBooksActivity_san activity;

    SanItemClickListener(HjbPlayerBooksActivity_san activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This relies on row positions and timesMs indexes matching, so row N starts at the Nth
        // timestamp.
        this.activity.playAt(((Integer) this.activity.timesMs.get(position)).intValue());
    }
}
