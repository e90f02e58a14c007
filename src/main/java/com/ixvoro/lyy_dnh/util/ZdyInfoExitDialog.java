/*
 * Confirm dialog that keeps all of MyAlertDialog's behaviour and only swaps in the
 * dialog_exit_info layout through getLayoutId.
 */
package com.ixvoro.lyy_dnh.util;

import android.content.Context;

import com.ixvoro.lyy_dnh.R;

/**
 * 确认框（退出程序、拨打电话、档案已存在等）：和 MyAlertDialog 相同，只是用布局 dialog_exit_info。
 * 设置方法要在第一次 show() 之前调用；没设标题时不显示标题栏，没设取消按钮时只显示确定按钮。
 * 按钮点击后是否关闭由调用方的监听决定。
 */
public class ZdyInfoExitDialog extends MyAlertDialog {

	public ZdyInfoExitDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_exit_info;
	}
}
