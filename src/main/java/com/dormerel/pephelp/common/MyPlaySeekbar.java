/*
 * SeekBar subclass that adds no behaviour. Its three constructors forward to SeekBar, so it can be
 * created in code or inflated from layout XML, with or without a default style.
 */
package com.dormerel.pephelp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 播放进度条
 */
public class MyPlaySeekbar extends SeekBar {

	public MyPlaySeekbar(Context context) {
		super(context);
	}

	public MyPlaySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPlaySeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
