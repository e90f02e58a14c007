/*
 * Process-wide handler for uncaught exceptions. init stores the previous default handler and
 * installs the singleton. uncaughtException logs the thread name and stack trace, then forwards to
 * that previous handler so its handling still runs.
 */
package com.ixvoro.lyy_dnh.util;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录日志后交还给原来的默认处理器（系统的或之前安装的）。
 * 单例，由 Appli_Child 在启动时 init。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	private Context mContext;
	/** 安装前的默认处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean installed = false;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 安装为默认的未捕获异常处理器，保留原来的处理器。只安装一次，再次调用只更新 Context。
	 */
	public void init(Context context) {
		mContext = context;
		// The flag stops a second init from saving this object as its own previous handler, which
		// would make forwarding call itself forever.
		if (installed) {
			return;
		}
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		installed = true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "线程 " + thread.getName() + " 未捕获的异常", ex);
		// When there was no earlier handler, the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
