/*
 * WebView with JavaScript turned on and a WebViewClient that keeps link navigation inside the
 * view. When isdialog is set, each page start shows a shared LoadingDialog, and each page finish
 * dismisses it.
 */
package com.ixvoro.lyy_dnh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvoro.lyy_dnh.util.LoadingDialog;

/**
 * 应用内的网页控件：开启 JavaScript，页面里的链接仍在本控件中打开。
 * setIsdialog(true) 时页面加载期间显示“正在加载...”的等待框。
 */
public class MyWebview extends WebView {

	private boolean isdialog = false;
	private LoadingDialog progressDialog;

	public MyWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this view instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (isdialog) {
					// One dialog is created on first need and reused for later pages.
					if (progressDialog == null) {
						progressDialog = new LoadingDialog(getContext());
					}
					progressDialog.setMsg("正在加载...");
					progressDialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This dismisses whenever a dialog exists, even if isdialog has since been turned
				// off.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void setIsdialog(boolean isdialog) {
		this.isdialog = isdialog;
	}
}
