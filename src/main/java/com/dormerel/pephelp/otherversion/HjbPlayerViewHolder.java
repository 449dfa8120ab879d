/*
 * Plain holder with no behavior; HjbPlayerListAdapter fills titleView once per inflated row.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.TextView;

/**
 * Text view of one sentence row, kept in the row's tag.
 */
final class HjbPlayerViewHolder {
    TextView titleView;

    HjbPlayerViewHolder() {
    }
}
