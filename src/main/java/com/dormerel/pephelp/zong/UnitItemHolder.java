package com.dormerel.pephelp.zong;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of an item_unit row, stored in its tag by UnitAdapter.
 */
final class UnitItemHolder {
	TextView titleText;
	ImageView rightIcon;
	ImageView reloadIcon;
}
