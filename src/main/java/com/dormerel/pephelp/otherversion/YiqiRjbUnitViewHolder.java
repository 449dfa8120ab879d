/*
 * Caches a unit row's two icons and its title so that rebinding skips findViewById.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for item_unit rows. YiqiRjbUnitAdapter keeps it in the row's tag.
 */
final class YiqiRjbUnitViewHolder {
	ImageView reloadIcon, rightIcon;
	TextView titleText;
}
