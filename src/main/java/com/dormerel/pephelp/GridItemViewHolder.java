/*
 * Caches one grid cell's title and icon views, avoiding repeated lookups.
 */
package com.dormerel.pephelp;

import android.widget.ImageView;
import android.widget.TextView;

final class GridItemViewHolder {
	TextView title;
	ImageView icon;
}
