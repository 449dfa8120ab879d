/*
 * Package-private final holder with a single TextView reference.
 */
package com.dormerel.pephelp.books;

import android.widget.TextView;

// 定义一个新的类，便于缓存
final class PlayerNewListItemHolder {
    /**
     * Null until same-package code assigns it.
     */
    TextView titleView;
}
