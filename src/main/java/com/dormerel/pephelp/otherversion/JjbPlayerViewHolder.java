/*
 * Holds a sentence row's two text views for reuse.
 */
package com.dormerel.pephelp.otherversion;

import android.widget.TextView;

/**
 * Caches a sentence row's text and translation views in the row tag.
 */
final class JjbPlayerViewHolder {
	
	TextView textView;
	TextView chineseTextView;
}
