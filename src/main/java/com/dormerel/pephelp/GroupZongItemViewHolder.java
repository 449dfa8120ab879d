/*
 * Holds a row's title and new-tag views so a recycled row can skip looking them up again.
 */
package com.dormerel.pephelp;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupZongItemViewHolder {
	ImageView newTagView;
	TextView textView;
}
