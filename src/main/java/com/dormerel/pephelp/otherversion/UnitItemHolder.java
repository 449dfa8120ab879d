package com.dormerel.pephelp.otherversion;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of an item_unit row, stored in its tag by JtbUnitAdapter, NjbUnitAdapter and WysUnitAdapter.
 */
final class UnitItemHolder {
	TextView titleText;
	ImageView rightIcon;
	ImageView reloadIcon;
}
