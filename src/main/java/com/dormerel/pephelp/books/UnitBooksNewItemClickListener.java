/*
 * Handles taps on the unit list of UnitBooksActivityNew. The tapped position is used directly as
 * the unit index for isUnitDownloaded, unitNames and the download request, so the list order must
 * match the activity's unit arrays.
 */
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

    UnitBooksNewItemClickListener(UnitBooksActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.activity.isUnitDownloaded(this.activity.termIndex, position)) {
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.termIndexExtra, this.activity.termIndex);
            bundle.putInt(Constants.unitIndexExtra, position);
            // unitNames is indexed by list position. A position past its end throws
            // ArrayIndexOutOfBoundsException.
            bundle.putString(Constants.unitNameExtra, this.activity.unitNames[position]);
            this.activity.startPage(bundle, PlayerBooksActivityNew.class);
            // The return stops a downloaded unit from also prompting a download.
            return;
        }
        this.activity.confirmDownload(position, false);
    }
}
