/*
 * An EditText that shows a clear icon at its right end while it holds text, and empties itself
 * when a tap is released over that icon.
 */
package com.selsatec.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.selsatec.app.R;

/**
 * 带删除按钮的输入框：有内容时右侧显示删除图标，点击清空
 */
public class EditTextWithDelete extends EditText {

	private Drawable deleteImage;

	public EditTextWithDelete(Context context) {
		this(context, null);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		deleteImage = context.getResources().getDrawable(R.drawable.android_home_search_clean);
		// setCompoundDrawables draws only with bounds already set, so the icon's intrinsic size is
		// used.
		deleteImage.setBounds(0, 0, deleteImage.getIntrinsicWidth(), deleteImage.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				setDeleteImage();
			}
		});
		// Needed for text set from XML by the super constructor, before the watcher existed.
		setDeleteImage();
	}

	/** 有内容时显示删除图标 */
	private void setDeleteImage() {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? deleteImage : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在删除图标上时清空内容
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - deleteImage.getIntrinsicWidth()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
