/*
 * Reload-icon handler for a UnitBooksAdapter row. It opens the activity's download dialog for the
 * captured unit position, with true as the second argument.
 */
package com.dormerel.pephelp.books;

import android.view.View;

final class UnitBooksReloadListener implements View.OnClickListener {
    final UnitBooksAdapter adapter;
    /**
     * Captured at bind time; a new listener replaces this one whenever the row is rebound.
     */
    private final int position;

    UnitBooksReloadListener(UnitBooksAdapter adapter, int position) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.activity.showDownloadDialog(this.position, true);
    }
}
