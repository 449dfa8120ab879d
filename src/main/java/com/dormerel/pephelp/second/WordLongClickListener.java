/*
 * Opens the remove-confirmation dialog for the long-pressed word at its list position.
 */
package com.dormerel.pephelp.second;

import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.model.BookInfo;

final class WordLongClickListener implements AdapterView.OnItemLongClickListener {
    final NewWordsActivity activity;

    WordLongClickListener(final NewWordsActivity activity) {
        this.activity = activity;
    }

    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        ((BookInfo) this.activity.words.get(position)).getName();
        this.activity.confirmRemove(position);
        // Returning false reports the long press as not consumed.
        return false;
    }
}
