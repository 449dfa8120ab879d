/*
 * Click handler for one row's reload icon. It asks UnitBooksActivityNew to confirm a download of
 * the captured unit position, passing true.
 */
package com.dormerel.pephelp.books;

import android.view.View;

final class UnitBooksNewReloadListener implements View.OnClickListener {
    final UnitBooksNewAdapter adapter;
    /**
     * Fixed when the row is bound; rebinding attaches a new listener.
     */
    private final int position;

    UnitBooksNewReloadListener(UnitBooksNewAdapter adapter, int position) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.activity.confirmDownload(this.position, true);
    }
}
