package com.dormerel.pephelp.otherversion;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for item_unit rows. UnitListAdapter3 keeps it in the row's tag.
 */
final class UnitItemHolder2 {
	ImageView reloadIcon, rightIcon;
	TextView titleText;
}
