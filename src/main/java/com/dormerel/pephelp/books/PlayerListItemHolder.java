/*
 * Holds the row's TextView so a recycled row skips findViewById.
 */
package com.dormerel.pephelp.books;

import android.widget.TextView;

final class PlayerListItemHolder {
    TextView titleView;

    PlayerListItemHolder() {
    }
}
