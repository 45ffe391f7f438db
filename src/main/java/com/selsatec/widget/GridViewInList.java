/*
 * A GridView that, while hasScrollBar is true, measures with an AT_MOST height so large that it
 * reports the full height of all its rows instead of scrolling; with the flag false it measures
 * normally.
 */
package com.selsatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewInList extends GridView {
	public boolean hasScrollBar = true;

	public GridViewInList(Context context) {
		this(context, null);
	}

	public GridViewInList(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public GridViewInList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasScrollBar) {
			// The shift keeps the size inside the bits a MeasureSpec keeps for size, since its top
			// two bits hold the mode.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
