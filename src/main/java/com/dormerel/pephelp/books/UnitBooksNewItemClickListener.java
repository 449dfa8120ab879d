package com.dormerel.pephelp.books;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerel.pephelp.common.Constants;

/**
 * A downloaded unit opens the player with the term index, unit index and unit name as extras. Any
 * other unit asks to confirm a download with flag false.
 */
final class UnitBooksNewItemClickListener implements AdapterView.OnItemClickListener {
    final UnitBooksActivityNew activity;

    UnitBooksNewItemClickListener(UnitBooksActivityNew unitBooksActivityNew) {
        this.activity = unitBooksActivityNew;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        if (this.activity.isUnitDownloaded(this.activity.termIndex, i)) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.termIndexExtra, this.activity.termIndex);
            bundle.putInt(Constants.unitIndexExtra, i);
            bundle.putString(Constants.unitNameExtra, this.activity.unitNames[i]);
            this.activity.startPage(bundle, PlayerBooksActivityNew.class);
            return;
        }
        this.activity.confirmDownload(i, false);
    }
}
