/*
 * Holds one unit row's three views, set once when the row is inflated.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps a unit row's views in the row's tag so recycled rows skip the lookups.
 */
final class JjbUnitViewHolder {

    ImageView reloadIcon;
    ImageView rightIcon;
    TextView titleView;
}
