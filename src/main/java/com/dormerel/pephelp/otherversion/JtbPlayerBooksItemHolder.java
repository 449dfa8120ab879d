/*
 * Holds the two TextViews that JtbPlayerBooksAdapter looks up once for each inflated row.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.TextView;

/**
 * Keeps a line row's views in the row's tag.
 */
final class JtbPlayerBooksItemHolder {
    TextView  subtitleView;
    TextView  titleView;
}
