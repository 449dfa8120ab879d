/*
 * Caches a query row's two text views, stored as the row's tag.
 */
package com.dormerel.pephelp.query;

import android.widget.TextView;

final class QueryViewHolder {
    TextView chineseText;
    TextView englishText;
}
