/*
 * A red rounded count label that, when constructed, wraps its target in a FrameLayout and sits at
 * the target's top right, hidden until show() is called.
 */
package com.selsatec.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标控件右上角的数字，show()后可见
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// The radius is twice the padding: at density 2.0, pad is 8px and the radius is 16px.
		bg.setCornerRadius(pad * 2);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		//用FrameLayout替换目标控件，角标叠在其右上角
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// Removed first because a View can have only one parent; adding it to the frame while it
		// is still attached would throw.
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		frame.setId(target.getId());
		target.setId(View.NO_ID);
		parent.addView(frame, index, lp);
		frame.addView(target);
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
