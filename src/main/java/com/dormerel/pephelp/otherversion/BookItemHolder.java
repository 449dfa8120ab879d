package com.dormerel.pephelp.otherversion;

import android.widget.TextView;

/**
 * View holder for item_play_book rows. BookTextAdapter keeps it in the row's tag.
 */
final class BookItemHolder {
	TextView chineseText, englishText;
}
