/*
 * Rotating one-line text ticker built on TextSwitcher. makeView supplies the two styled TextViews
 * the switcher alternates between. A Handler message loop advances currentId through textList
 * every textStillTime ms, writes the next string into the hidden child and switches to it using
 * the slides set by setAnimTime. Clicks report currentId, the index of the string on screen.
 * startAutoScroll clears pending messages before sending one, and stopAutoScroll clears them.
 */
package com.ixvoro.lyy_dnh.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的文字条：列表里的文字一条接一条从下往上换，每条停留 setTextStillTime 毫秒。
 * 点击时回调当前显示的那条在列表中的下标。
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private static final int FLAG_START_AUTO_SCROLL = 0;

	private float mTextSize = 14;
	private int mPadding = 0;
	/**
	 * Opaque black in ARGB form.
	 */
	private int textColor = 0xff000000;
	private long textStillTime = 3000;
	private List<String> textList = new ArrayList<String>();
	/** 当前显示的条目下标，-1 表示还没显示过 */
	private int currentId = -1;
	private OnItemClickListener itemClickListener;
	private Handler handler;

	public VerticalTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FLAG_START_AUTO_SCROLL) {
					if (textList.size() > 0) {
						// Wraps around, e.g. with three titles the order is 0, 1, 2, 0; starting
						// from -1, the first tick shows index 0.
						currentId = (currentId + 1) % textList.size();
						showNextText(textList.get(currentId));
					}
					// Re-sent even when the list is empty, so the loop keeps polling and picks up
					// a list set later.
					handler.sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, textStillTime);
				}
			}
		};
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentId is -1 before the first tick and right after setTextList, so no item is
				// reported then.
				if (itemClickListener != null && currentId >= 0 && currentId < textList.size()) {
					itemClickListener.onItemClick(currentId);
				}
			}
		});
	}

	/**
	 * 复制一份列表并从第一条重新开始。
	 */
	public void setTextList(List<String> titles) {
		textList.clear();
		textList.addAll(titles);
		// Resetting to -1 makes the next tick show index 0.
		currentId = -1;
	}

	/**
	 * 文字大小（sp）、内边距（px）和颜色，作用于两条轮换的 TextView。
	 */
	public void setText(float textSize, int padding, int textColor) {
		this.mTextSize = textSize;
		this.mPadding = padding;
		this.textColor = textColor;
		// Only existing children are restyled here; children made later get the new values through
		// makeView.
		for (int i = 0; i < getChildCount(); i++) {
			styleTextView((TextView) getChildAt(i));
		}
	}

	/** 每条文字停留的毫秒数 */
	public void setTextStillTime(long time) {
		this.textStillTime = time;
	}

	/** 进出动画的毫秒数：新的一条从下面进来，旧的一条往上出去 */
	public void setAnimTime(long animDuration) {
		// The Y offset goes from one own height below to rest, so the new line slides up into
		// place.
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(animDuration);
		// The outgoing line moves from rest to one own height above.
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		out.setDuration(animDuration);
		setInAnimation(in);
		setOutAnimation(out);
	}

	/**
	 * 立即显示下一条，然后按停留时间轮换；重复调用不会叠加。
	 */
	public void startAutoScroll() {
		// Removing first keeps repeated calls from starting parallel loops; the message is sent
		// without delay, so the first string shows at once.
		handler.removeMessages(FLAG_START_AUTO_SCROLL);
		handler.sendEmptyMessage(FLAG_START_AUTO_SCROLL);
	}

	public void stopAutoScroll() {
		handler.removeMessages(FLAG_START_AUTO_SCROLL);
	}

	/**
	 * 把文字放进未显示的那个 TextView 再切换过去（按 getDisplayedChild 取下一个，不用 getNextView）。
	 */
	private void showNextText(String text) {
		// TextSwitcher holds two children, so this alternates between 0 and 1.
		int next = (getDisplayedChild() + 1) % getChildCount();
		((TextView) getChildAt(next)).setText(text);
		setDisplayedChild(next);
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		styleTextView(t);
		return t;
	}

	private void styleTextView(TextView t) {
		t.setPadding(mPadding, mPadding, mPadding, mPadding);
		t.setTextColor(textColor);
		// Size is in sp, so it follows the user's font scale.
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
