/*
 * Lazily created singleton that keeps a stack of open activities. pushActivity records one, and
 * popActivity finishes one and removes it. popAllActivityExceptOne finishes every recorded
 * activity and empties the stack.
 */
package com.ixvoro.lyy_dnh.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面管理：记录打开的 Activity（BaseActivity 创建时压栈），用于返回和退出程序。
 */
public class ScreenManager {

	private static ScreenManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/**
	 * 记录一个新打开的界面
	 */
	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 关闭指定界面并移出记录
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			// remove uses equals, so only that instance is dropped; an activity that was never
			// pushed is still finished.
			activityStack.remove(activity);
		}
	}

	/**
	 * 退出程序：关闭记录中的所有界面
	 */
	public void popAllActivityExceptOne() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Activities already finishing are skipped so finish is not called twice, but they are
			// still popped.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
