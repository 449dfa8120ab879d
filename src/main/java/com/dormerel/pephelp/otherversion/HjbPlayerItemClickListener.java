/*
 * Turns a tap on a sentence row into a seek: the row position picks a timestamp from the
 * activity's timeList, and the activity plays from that point.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;
import android.widget.AdapterView;

final class HjbPlayerItemClickListener implements AdapterView.OnItemClickListener {
    final HjbPlayerBooksActivity activity;

    HjbPlayerItemClickListener(HjbPlayerBooksActivity activity) {
        this.activity = activity;
    }

    /**
     * The row position indexes timeList, so the line list and timestamps must match in length
     * and order.
     */
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.playAt(((Integer) this.activity.timeList.get(position)).intValue());
    }
}
