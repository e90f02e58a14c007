/*
 * An EditText whose left and right compound drawables act as buttons. The owner registers an
 * OnDrawableListener, and each finger-up is checked against the two icon zones before ordinary
 * text-field handling gets it.
 */
package com.ixvoro.lyy_dnh.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 左右图标可点的输入框：手指在左边或右边的 compound drawable 上抬起时回调监听器。
 */
public class ZdyEditText extends EditText {

	private OnDrawableListener listener;

	public ZdyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawableClickListener(OnDrawableListener listener) {
		this.listener = listener;
	}

	/**
	 * 图标区域按 drawable 的 bounds 宽度加上对应一侧的内边距算；点在图标上时事件被吃掉，不弹输入法。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
			Drawable[] drawables = getCompoundDrawables();
			// getCompoundDrawables returns left, top, right and bottom in that order, so index 0
			// is the left icon and index 2 the right one; either may be null.
			Drawable left = drawables[0];
			Drawable right = drawables[2];
			float x = event.getX();
			// The left zone is tested first, so on a field narrow enough for both zones to
			// overlap, the left callback wins.
			if (left != null && x <= getPaddingLeft() + left.getBounds().width()) {
				listener.onDrawableLeftClick(this);
				return true;
			}
			if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
				listener.onDrawableRightClick(this);
				return true;
			}
		}
		// With no listener, on any action but ACTION_UP, or outside both zones, the normal
		// EditText behaviour runs.
		return super.onTouchEvent(event);
	}

	public interface OnDrawableListener {
		void onDrawableLeftClick(View view);

		void onDrawableRightClick(View view);
	}
}
