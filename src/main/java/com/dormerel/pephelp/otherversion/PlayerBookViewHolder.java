package com.dormerel.pephelp.otherversion;

import android.widget.TextView;

/**
 * Caches a sentence row's text and translation views in the row tag.
 */
final class PlayerBookViewHolder {
	
	TextView textView;
	TextView chineseTextView;
}
