/*
 * Shows a full-width, bottom-anchored dialog that lists permission names with their explanations,
 * and offers either a single continue button or a settings-plus-exit pair. Callers set the rows
 * with setList and the mode with setIsOne before the first show(), because onCreate reads both
 * once when the dialog builds its content. A later setList does not rebuild the rows on screen.
 * Every button first dismisses the dialog. Continue then calls the registered showAlertDialog
 * callback, exit ends the process, and settings opens this app's system details page.
 */
package com.ixvoro.lyy_dnh;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPermissionsDialog extends Dialog {

	private Context context;
	private LinearLayout lin_qxlb,lin_szqx;
	private TextView tv_szts;
	private Button btn_xyb,btn_esc,btn_szqx;

	/**
	 * Insertion order is kept, so rows appear in the order the caller put them. Each key becomes a
	 * row's name and each value its explanation.
	 */
	private LinkedHashMap<String, String> permissions = new LinkedHashMap<String, String>();

	public class PermissionsBeen {
		public String name = "";
		public String text = "";
	}

	/* 必须要继承Dialog中的构造函数 */
	public MyPermissionsDialog(Context context) {
		super(context, R.style.bottom_dialog);
		this.context = context;
	}

	/**
	 * super.show() runs first so onCreate has built the window before its layout params are
	 * changed. Full width plus wrap-content height with bottom gravity gives a sheet with no side
	 * gaps.
	 */
	public void show() {
		super.show();
		// 底部弹出层显示 其左右均占满 两边无空隙处理
		Resources mResources = context.getResources();
		DisplayMetrics dm = mResources.getDisplayMetrics();
		int px = dm.heightPixels;
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		// 底部弹出
		dialogWindow.setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because feature requests after content is set throw an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);// 既不能用back也不能用外部取消
		this.getWindow().setBackgroundDrawableResource(
				R.drawable.loc_background);
		setContentView(R.layout.toolest_mypermissionsdialog);

		lin_qxlb=(LinearLayout) findViewById(R.id.lin_qxlb);
		tv_szts=(TextView) findViewById(R.id.tv_szts);
		btn_xyb=(Button) findViewById(R.id.btn_xyb);
		lin_szqx=(LinearLayout) findViewById(R.id.lin_szqx);
		btn_esc=(Button) findViewById(R.id.btn_esc);
		btn_szqx=(Button) findViewById(R.id.btn_szqx);

		btn_xyb.setOnClickListener(onClick);
		btn_esc.setOnClickListener(onClick);
		btn_szqx.setOnClickListener(onClick);
		
		// IsOne: 只显示"下一步"按钮，否则显示设置权限区域
		if(IsOne==true){
			lin_szqx.setVisibility(View.GONE);
			tv_szts.setVisibility(View.GONE);
			btn_xyb.setVisibility(View.VISIBLE);
		}else{
			lin_szqx.setVisibility(View.VISIBLE);
			tv_szts.setVisibility(View.VISIBLE);
			btn_xyb.setVisibility(View.GONE);
		}
		initListView();
	}
	
	private boolean IsOne=false;
	public void setIsOne(boolean IsOne) {
		this.IsOne=IsOne;
	}

	/**
	 * Copies the entries into the dialog's own map and drops earlier ones. A null map makes putAll
	 * throw a NullPointerException.
	 */
	public void setList(LinkedHashMap<String, String> perlist) {
		this.permissions.clear();
		this.permissions.putAll(perlist);
	}

	private void initListView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clearing first keeps a rebuild from duplicating rows.
		lin_qxlb.removeAllViews();
		for (Map.Entry<String, String> permission : permissions.entrySet()) {
			View rowView = inflater.inflate(
					R.layout.toolest_mypermissionsdialog_item, null);
			TextView tv_name = (TextView) rowView.findViewById(R.id.tv_qxmc);
			TextView tv_text = (TextView) rowView.findViewById(R.id.tv_qxsm);
			tv_name.setText(permission.getKey());
			tv_text.setText(permission.getValue());
			lin_qxlb.addView(rowView);
		}
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog closes before any action, even the exit button.
			dismiss();

			if (v == btn_xyb) {
				if (sAlertDialog != null)
					sAlertDialog.onPositive();
			}
			if (v == btn_esc) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			if (v == btn_szqx) {
				startAppSettings();
			}
		}
	};

	
	private void startAppSettings(){
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI points the settings screen at this app rather than at a general list.
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		context.startActivity(intent);
	}

	//定义回调接口
	public interface showAlertDialog {
		public void onPositive();
	}
	private showAlertDialog sAlertDialog;
	public void setshowAlertDialog(showAlertDialog sad) {
		sAlertDialog = sad;
	}
}
