/*
 * Holds the Context a swipe menu row was built with; the constructor stores it and getContext
 * returns it.
 */
package com.ixvoro.lyy_dnh.library;

import android.content.Context;

/**
 * 一行的侧滑菜单，交给 SwipeMenuCreator.create 填充。现在没有页面创建侧滑菜单，只保留 Context。
 */
public class SwipeMenu {

	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
