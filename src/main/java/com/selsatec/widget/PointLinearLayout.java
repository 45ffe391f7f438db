/*
 * Builds a row of indicator dots, one ImageView each, and marks one as current by giving it a
 * different background drawable. pointNumber must run first: it creates and adds the dots and
 * fills the array that changePointView later walks to move the highlight.
 */
package com.selsatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsatec.app.R;

/**
 * 创建指示当前位置的圆点
 * */
public class PointLinearLayout extends LinearLayout {
	PointLinearLayout pointLinearLayot;
	private ImageView[] imageViews;

	private ImageView pointView;

	Context context;
	public PointLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	public PointLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Adds len dots after any existing children; a cirNum outside 0..len-1 leaves no dot with the
	 * current background.
	 */
	public void pointNumber(int len, int cirNum) {
		imageViews = new ImageView[len];
		for (int i = 0; i < imageViews.length; i++) {
			pointView = new ImageView(context);
			pointView.setScaleType(ImageView.ScaleType.FIT_XY);
			pointView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageViews[i] = pointView;
			if (i == cirNum) {
				imageViews[i]
						.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.feature_point);
			}
			addView(imageViews[i]);
		}
	}

	/**
	 * Needs pointNumber to have run, or imageViews is null; an out-of-range cirNum gives every dot
	 * the plain background.
	 */
	public void changePointView(int cirNum) {
		for (int i = 0; i < imageViews.length; i++) {
			if (cirNum != i) {
				imageViews[i].setBackgroundResource(R.drawable.feature_point);
			} else {
				imageViews[cirNum]
						.setBackgroundResource(R.drawable.feature_point_cur);
			}
		}
	}

}
