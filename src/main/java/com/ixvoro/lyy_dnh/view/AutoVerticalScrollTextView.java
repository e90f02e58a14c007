/*
 * TextView subclass that adds nothing; it has only the two-argument constructor, which layout
 * inflation uses.
 */
package com.ixvoro.lyy_dnh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 首页通知栏的标题文字（frag1 的 tv_frag1_tzmsgtitle）。代码只把它取出来，不再调用别的方法，
 * 所以它就是一个普通的 TextView，文字由布局给出。
 */
public class AutoVerticalScrollTextView extends TextView {

	public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
