/*
 * Untitled progress dialog that shows a text line and a bar image whose width tracks a percentage;
 * its views exist only after the first show() has run onCreate.
 */
package com.ixvoro.lyy_dnh.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;

public class DownLoadingDialog extends Dialog
{

	TextView tv_down;
	ImageView iv_pro;
	Activity activity;
	private String initstr;

	public DownLoadingDialog(Activity activity, String text)
	{
		super(activity);
		this.activity = activity;
		initstr = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
		setContentView(R.layout.download);
		setCanceledOnTouchOutside(false);

		tv_down = (TextView) findViewById(R.id.tv_down);
		iv_pro = (ImageView) findViewById(R.id.iv_pro);
		tv_down.setText(initstr);

	}

	/**
	 * i is a percent of a 290 dp bar, computed in integer math: 45 gives 290*45/100 = 130 dp, and
	 * the height stays fixed at 26 dp.
	 */
	public void setProValue(int i)
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CommonClass.dip2px(activity, 290 * i / 100),
				CommonClass.dip2px(activity, 26.0F));
		iv_pro.setLayoutParams(lp);
	}

	/**
	 * Like setProValue, this needs the view found in onCreate, so call it only after show().
	 */
	public void setTv(String str)
	{
		tv_down.setText(str);
	}
}
