/*
 * Per-row click listener holding the unit adapter and a row position fixed at creation. It reaches
 * YiqiWysUnitActivity through adapter.activity, so each row needs its own listener.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

/**
 * Handles a reload tap for one row by asking the activity to confirm downloading that unit
 * position, always passing true.
 */
final class YiqiWysUnitReloadListener implements View.OnClickListener {
    final YiqiWysUnitAdapter adapter;
    private final int position;

    YiqiWysUnitReloadListener(YiqiWysUnitAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onClick(View v) {
        this.adapter.activity.confirmDownload(this.position, true);
    }
}
