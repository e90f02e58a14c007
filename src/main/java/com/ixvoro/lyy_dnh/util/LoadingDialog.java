/*
 * Waiting dialog with a spinning image and a message. The message is kept in a field so it can be
 * set before the views exist. onCreate builds the title-less view on a transparent background.
 * onStart and onStop start and clear the rotation, so it only runs while the dialog is shown.
 */
package com.ixvoro.lyy_dnh.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;

/**
 * 请求进行中的等待框：转圈的图标加一行提示文字。按返回键可取消（取消监听由调用方设置，
 * 通常用来停掉正在跑的任务）；点框外不取消。
 */
public class LoadingDialog extends Dialog {

	private TextView tv_show;
	private ImageView iv_loading;
	private String msg;

	public LoadingDialog(Context context) {
		super(context);
	}

	/**
	 * 可在 show() 之前或之后调用；之前调用时在第一次 show() 建界面时填入。
	 */
	public void setMsg(String msg) {
		this.msg = msg;
		// tv_show stays null until the first show() runs onCreate, so the text is held in msg and
		// applied there.
		if (tv_show != null) {
			tv_show.setText(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.touming);
		setContentView(R.layout.loading_dialog);
		// Only outside touches are blocked; the back key still cancels because setCancelable is
		// left at its default.
		setCanceledOnTouchOutside(false);
		tv_show = (TextView) findViewById(R.id.tv_show);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		tv_show.setText(msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starting the animation here rather than in onCreate restarts it each time the dialog is
		// shown again.
		iv_loading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_loading_animation));
	}

	@Override
	protected void onStop() {
		iv_loading.clearAnimation();
		super.onStop();
	}
}
