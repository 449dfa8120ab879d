/*
 * Caches a unit row's two icons and title so recycled rows skip findViewById.
 */
package com.dormerel.pephelp.books;

import android.widget.ImageView;
import android.widget.TextView;

final class UnitBooksNewViewHolder {
    ImageView reloadIcon;
    ImageView rightIcon;
    TextView titleView;

    UnitBooksNewViewHolder() {
    }
}
