/*
 * List view that, like MyGridView, measures to the full height of all its rows; every constructor
 * also makes it non-focusable so it does not take focus.
 */
package com.dormerel.pephelp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 
 * 自定义非滚动式绑定的listview
 * 
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
		setFocusable(false);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
	}

	/**
	 * 重写该方法，按全部内容的高度进行测量
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shifted value is the largest size a MeasureSpec can hold beside its two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
