/*
 * Fields filled once at inflation by HjbUnitAdapter and read back on every later bind of the
 * recycled row.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a unit row's child views in the row tag so recycled rows skip the lookups.
 */
final class HjbUnitViewHolder {
	
	ImageView reloadIcon;
	ImageView rightIcon;
	TextView titleView;
}
