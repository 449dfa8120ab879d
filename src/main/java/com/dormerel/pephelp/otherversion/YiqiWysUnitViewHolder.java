/*
 * Plain holder whose package-private fields the unit list code sets and reads directly. It has no
 * logic of its own.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one unit row, kept in the row's tag for reuse.
 */
final class YiqiWysUnitViewHolder {
    ImageView reloadView;
    ImageView rightView;
    TextView titleView;

    YiqiWysUnitViewHolder() {
    }
}
