/*
 * Caches a word row's two text views in its view tag.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.TextView;

final class WordItemHolder {
	TextView englishText;
	TextView chineseText;
}
