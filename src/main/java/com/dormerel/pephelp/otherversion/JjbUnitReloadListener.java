/*
 * Captures a row position when created, so its click stays tied to that unit.
 */
package com.dormerel.pephelp.otherversion;

import android.view.View;

/**
 * Reload icon click for one row. It asks the activity to confirm downloading that unit again.
 */
final class JjbUnitReloadListener implements View.OnClickListener {

    final JjbUnitAdapter adapter;
    private final int position;

    JjbUnitReloadListener(JjbUnitAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // true marks a re-download, unlike a plain row tap, which passes false.
        adapter.activity.confirmDownload(this.position, true);
    }
}
