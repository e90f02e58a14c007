/*
 * Shows the star-level explanation page: sets the title, hides the right title button and loads
 * Star.html from the server base address into a MyWebview.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.view.MyWebview;

/**
 * 星级说明页面
 *
 */
public class XjsmActivity extends BaseActivity {

	private MyWebview webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xjsm);
		
		TextView title = getTe(R.id.title_text);
		title.setText("星级说明");
		title.setTextColor(getResources().getColor(R.color.shen_color));
		getTe(R.id.title_you).setVisibility(View.GONE);
		
		// initView must run first, since initVariable uses the webview it finds.
		initView();
		initVariable();
	}

	private void initView() {
		webview=(MyWebview) findViewById(R.id.webview);
	}
	
	private void initVariable(){
		webview.setIsdialog(true);
		// The current time as a query parameter makes each URL unique, so a cached copy of the
		// page is not reused.
		webview.loadUrl(MyHttpReq.getHttp_IP()+"/Star.html?t="+System.currentTimeMillis());
	}
}
