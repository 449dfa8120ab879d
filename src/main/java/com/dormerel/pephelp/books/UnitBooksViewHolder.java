/*
 * Keeps a unit row's icons and title view so rebinding avoids repeated lookups.
 */
package com.dormerel.pephelp.books;

import android.widget.ImageView;
import android.widget.TextView;

final class UnitBooksViewHolder {
    ImageView reloadIcon;
    ImageView rightIcon;
    TextView titleView;

    UnitBooksViewHolder() {
    }
}
