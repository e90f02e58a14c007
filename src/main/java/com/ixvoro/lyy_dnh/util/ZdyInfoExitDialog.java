package com.ixvoro.lyy_dnh.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;

/**
 * 确认框（退出程序、拨打电话、档案已存在等）：标题、一段信息和一到两个按钮，布局 dialog_exit_info。
 * 和 MyAlertDialog 一样，设置方法要在第一次 show() 之前调用；没设标题时不显示标题栏，
 * 没设取消按钮时只显示确定按钮。按钮点击后是否关闭由调用方的监听决定。
 */
public class ZdyInfoExitDialog extends Dialog {

	private String title, message, poText, neText;
	private View.OnClickListener poLis, neLis;

	public ZdyInfoExitDialog(Context context) {
		super(context);
	}

	public void setTitle(String string) {
		this.title = string;
	}

	public void setMessage(String string) {
		this.message = string;
	}

	public void setPositiveButton(String string, View.OnClickListener listener) {
		this.poText = string;
		this.poLis = listener;
	}

	public void setNegativeButton(String string, View.OnClickListener listener) {
		this.neText = string;
		this.neLis = listener;
	}

	@Override
	public void show() {
		super.show();
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(R.color.touming);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
		setContentView(R.layout.dialog_exit_info);

		LinearLayout lin_title = (LinearLayout) findViewById(R.id.lin_title);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_alert = (TextView) findViewById(R.id.tv_alert);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		Button btn_cancle = (Button) findViewById(R.id.btn_cancle);
		View iv_cancle = findViewById(R.id.iv_cancle);

		tv_alert.setText(message);
		btn_ok.setText(poText);
		btn_ok.setOnClickListener(poLis);
		if (neText == null) {
			btn_cancle.setVisibility(View.GONE);
			iv_cancle.setVisibility(View.GONE);
		} else {
			btn_cancle.setVisibility(View.VISIBLE);
			iv_cancle.setVisibility(View.VISIBLE);
			btn_cancle.setText(neText);
			btn_cancle.setOnClickListener(neLis);
		}
		if (title == null) {
			lin_title.setVisibility(View.GONE);
		} else {
			lin_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
	}
}
