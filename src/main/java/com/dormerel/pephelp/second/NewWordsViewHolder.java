/*
 * Caches a new-word row's two text views, stored as the row's tag.
 */
package com.dormerel.pephelp.second;

import android.widget.TextView;

final class NewWordsViewHolder {
    TextView titleView;
    TextView subtitleView;
}
