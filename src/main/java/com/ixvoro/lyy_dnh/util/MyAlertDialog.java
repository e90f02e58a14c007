/*
 * Alert dialog whose title, message, red note and up to three buttons are stored by setters and
 * applied only in onCreate, which Android runs on the first show(); setters called after that have
 * no visible effect. Parts left null are hidden, except the message and the OK button, which
 * always appear.
 */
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

public class MyAlertDialog extends Dialog
{

	public MyAlertDialog(Context ctx)
	{
		super(ctx);	
	}
	private String title,message,poText,neText,messagered,midText;
	private LinearLayout lin_title;
	private Button btn_ok,btn_cancle,btn_midle;
	private TextView tv_title,tv_alert,tv_alertred;
	private View iv_midle,iv_cancle;
	private View.OnClickListener poLis,neLis,midLis;
	
	/**
	 * Overloads Dialog.setTitle, so a String argument lands here and fills tv_title in onCreate
	 * rather than setting a window title.
	 */
	public void setTitle(String string ){
		this.title=string;
	}
	public void setMessage(String string){
		this.message=string;
	}
	public void setMessageRed(String string){
		this.messagered=string;
	}
	public void setPositiveButton(String string,View.OnClickListener listener){
		this.poText=string;
		this.poLis=listener;
	}
	public void setNegativeButton(String string,View.OnClickListener listener){
		this.neText=string;
		this.neLis=listener;
	}

	public void setMidleButton(String string,View.OnClickListener listener){
		this.midText=string;
		this.midLis=listener;
	}
	
	@Override
	public void show(){
		// super.show() triggers onCreate on the first call; the animation and the touming
		// background set afterwards replace the background chosen there.
		super.show();
	    Window window = getWindow();
	    window.setWindowAnimations(R.style.dialogWindowAnim);
	    window.setBackgroundDrawableResource(R.color.touming);
	    
	}
	
	/** 对话框布局；ZdyInfoExitDialog 换成 dialog_exit_info（控件 id 相同） */
	protected int getLayoutId()
	{
		return R.layout.my_alert_dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.loc_background);
		setContentView(getLayoutId());
		
		 btn_ok=(Button)findViewById(R.id.btn_ok);
		 btn_cancle=(Button)findViewById(R.id.btn_cancle);
		 btn_midle=(Button)findViewById(R.id.btn_midle);
		 tv_title=(TextView)findViewById(R.id.tv_title);
		 tv_alert=(TextView)findViewById(R.id.tv_alert);
		 tv_alertred=(TextView)findViewById(R.id.tv_alertred);
		  iv_midle=findViewById(R.id.iv_midle);
		  iv_cancle=findViewById(R.id.iv_cancle);
		  lin_title=(LinearLayout)findViewById(R.id.lin_title);
		
		 tv_alert.setText(message);
		 btn_ok.setText(poText);
		 btn_ok.setOnClickListener(poLis);
		// The cancel button and its divider view are shown or hidden together, and the middle pair
		// below is handled the same way.
		if(neText==null){
			btn_cancle.setVisibility(View.GONE);
			iv_cancle.setVisibility(View.GONE);
		}else{
			btn_cancle.setVisibility(View.VISIBLE);
			btn_cancle.setText(neText);
			btn_cancle.setOnClickListener(neLis);
			iv_cancle.setVisibility(View.VISIBLE);
		}
		if(midText==null){
			btn_midle.setVisibility(View.GONE);
			iv_midle.setVisibility(View.GONE);
		}else{
			btn_midle.setVisibility(View.VISIBLE);
			iv_midle.setVisibility(View.VISIBLE);
			btn_midle.setText(midText);
			btn_midle.setOnClickListener(midLis);
		}
		if(title==null)
		{
			lin_title.setVisibility(View.GONE);
		}else{
			lin_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		// The else branch only sets the text, so the red line shows only as far as the layout
		// leaves it visible.
		if(messagered==null)
			tv_alertred.setVisibility(View.GONE);
		else
			tv_alertred.setText(messagered);
	}	
}
