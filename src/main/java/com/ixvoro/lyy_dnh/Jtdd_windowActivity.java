/*
 * Shows the activity_jtdd_window layout. Its updateWindowFlags helper picks window flags from the
 * keyguard state: while input is restricted by the lock screen it adds flags, and otherwise it
 * clears the keep-screen-on, show-when-locked and dismiss-keyguard flags.
 */
package com.ixvoro.lyy_dnh;

import android.app.KeyguardManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

public class Jtdd_windowActivity extends BaseActivity {
	private KeyguardManager keyguardManager;
	private AudioManager audioManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jtdd_window);
	}

	// 设置窗口模式
	private void updateWindowFlags() {
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			// 锁屏时：在锁屏上显示、解除锁屏并点亮屏幕
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}
}
