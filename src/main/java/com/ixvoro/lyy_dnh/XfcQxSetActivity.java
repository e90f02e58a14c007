/*
 * Shows whether the app may draw overlay windows and opens the matching system settings page.
 * onCreate wires the button to start the settings intent, and onResume, which also runs when the
 * user comes back from settings, rewrites the button text from canDrawOverlays.
 */
package com.ixvoro.lyy_dnh;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 悬浮窗权限设置：来电时显示农户信息的悬浮窗（jtdd/BroadcastReceiverMgr）需要这个权限。
 * 按钮上显示是否已开启，点击进入系统的悬浮窗权限设置。
 */
public class XfcQxSetActivity extends BaseActivity {

	private TextView title;// 标题控件
	private TextView tv_right;// 右边控件
	private Button btn_xfc_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xfc_qx_set);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("悬浮窗权限");
		title.setTextColor(getResources().getColor(R.color.shen_color));
		tv_right.setVisibility(View.GONE);
		btn_xfc_set = getBtn(R.id.btn_xfc_set);
		btn_xfc_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 6.0 以下安装时即授予，没有单独的悬浮窗设置页，打开应用详情
				String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
						: Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
				// The package: URI opens the page for this app rather than a general list.
				startActivity(new Intent(action, Uri.parse("package:" + getPackageName())));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从系统设置回来时刷新状态
		if (canDrawOverlays()) {
			btn_xfc_set.setText("悬浮窗权限已开启");
		} else {
			btn_xfc_set.setText("悬浮窗权限未开启，去开启");
		}
	}

	/** 是否已允许显示悬浮窗 */
	private boolean canDrawOverlays() {
		// Settings.canDrawOverlays exists only from API 23; earlier versions report true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(this);
		}
		return true;
	}
}
