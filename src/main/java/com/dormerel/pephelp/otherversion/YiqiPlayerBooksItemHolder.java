/*
 * Caches a book row's chineseText and englishText views so that rebinding skips the lookups.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.TextView;

/**
 * View holder for item_play_book rows. YiqiRjbPlayerBooksAdapter keeps it in the row's tag.
 */
final class YiqiPlayerBooksItemHolder {
	TextView chineseText, englishText;
}
