/*
 * Drives a countdown on a button. start disables the button, greys it and starts a CountDownTimer;
 * each tick writes the remaining whole seconds. When time runs out, the button is re-enabled, gets
 * finishText and the optional listener is told.
 */
package com.ixvoro.lyy_dnh.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.ixvoro.lyy_dnh.R;

/**
 * 获取验证码按钮的倒计时：开始后按钮不可点并显示剩余秒数，到时后恢复可点、显示 finishText，
 * 再回调 OnFinishListener.finish()。
 */
public class CountDownButtonHelper {

	private CountDownTimer countDownTimer;
	private OnFinishListener listener;
	private Button button;

	/**
	 * @param finishText 倒计时结束后按钮上的文字
	 * @param max        倒计时总秒数
	 * @param interval   每次刷新间隔的秒数
	 */
	public CountDownButtonHelper(final Button button, final String finishText, int max, int interval) {
		this.button = button;
		// Seconds are widened to long milliseconds before multiplying, e.g. max 60 and interval 1
		// give 60000 ms, ticking every 1000 ms.
		countDownTimer = new CountDownTimer(max * 1000L, interval * 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 59400 ms left shows 59秒.
				button.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(finishText);
				// The listener is read only when the timer ends, so setOnFinishListener may also
				// be called after start.
				if (listener != null) {
					listener.finish();
				}
			}
		};
	}

	/**
	 * 倒计时期间按钮灰色；结束时调用方在 finish() 里换回自己的颜色。
	 */
	public void start() {
		button.setEnabled(false);
		button.setBackgroundColor(button.getResources().getColor(R.color.gray));
		countDownTimer.start();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public interface OnFinishListener {
		void finish();
	}
}
