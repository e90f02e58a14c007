/*
 * EditText that shows a clear icon in its right compound-drawable slot only while it has focus and
 * holds text, and empties itself when a touch ends over that icon. Text changes and focus changes
 * both recompute visibility through setClearIconVisible, which leaves the left, top and bottom
 * drawables as they are.
 */
package com.ixvoro.lyy_dnh.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixvoro.lyy_dnh.R;

/**
 * 带清除图标的输入框：有焦点且有内容时右边显示清除图标，点图标清空内容。
 * 图标取布局里设的右侧 drawable，没设时用 myapp_sousuo_delete。
 */
public class ZdyClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ZdyClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable in the left, top, right, bottom array.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.myapp_sousuo_delete);
		}
		// setCompoundDrawables needs explicit bounds, unlike the WithIntrinsicBounds form, so they
		// are set once here to the drawable's natural size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Focus is checked too, so text set while another field has focus does not show
				// the icon.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	/**
	 * 在右侧图标范围内抬起手指时清空内容。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking the current right drawable means taps in that area do nothing while the icon is
		// hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit area runs from the icon's left edge to the right side of the view, e.g.
			// width 300, right padding 10 and a 24 px icon mean x ≥ 266 clears the text.
			if (event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
				setText("");
			}
		}
		// The event still reaches EditText, so focus and cursor handling keep working.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}
}
