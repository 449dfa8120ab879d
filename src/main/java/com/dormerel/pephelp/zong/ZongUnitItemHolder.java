/*
 * A holder with no logic; ZongUnitAdapter fills its fields once per inflated row.
 */
package com.dormerel.pephelp.zong;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of an item_unit row, stored in its tag by ZongUnitAdapter.
 */
final class ZongUnitItemHolder {
	TextView titleText;
	ImageView rightIcon;
	ImageView reloadIcon;
}
