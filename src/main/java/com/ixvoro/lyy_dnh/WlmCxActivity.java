/*
 * Looks up one logistics code, typed in or filled in by the scanner screen, and shows the code,
 * its product name and a list of sub-entries returned by the server. The search button checks the
 * text's shape and then starts a ReseachWlm task. That task shows the shared loading dialog and
 * sends the request off the main thread. On return it either swaps the empty-state view for the
 * result scroll view, or keeps the empty state and toasts the server's message.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.adapter.Lxcx_wlm_Adapter;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.LX_SearchInfo;
import com.ixvoro.lyy_dnh.message.Lxcx_wlm_info_bean;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.view.ZdyEditText;
import com.ixvoro.lyy_dnh.view.ZdyListView;
import com.ixvoro.lyy_dnh.zxing.view.MipcaActivityCapture;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 物流码查询
 */

public class WlmCxActivity extends BaseActivity{
	
	/**
	 * Holds the latest search task so the loading dialog's cancel listener can cancel it; each
	 * accepted search replaces it with a new task.
	 */
	ReseachWlm reseachWlm;
	private ZdyEditText zet; 
	private ScrollView sv_wlminfo;
	private ZdyListView zlv;
	private LinearLayout ll_wlm;
	private LinearLayout ll_cp;
	private Button btn_search;
	private View wnr;
	
	Lxcx_wlm_info_bean wlm_info;
	private Lxcx_wlm_Adapter lxcx_wlm_adapter;
	private List<LX_SearchInfo> cxjgList = new ArrayList<LX_SearchInfo>();
	Gson gson;
	
	
	
	private TextView title;    //页面标题
	private TextView tv_right;  //右侧文本
	private TextView tv_wlm;
	private TextView tv_cpname;
	
	
	// 扫一扫
	private static final int SCANNING_REQUEST_CODE = 1;
	
	/**
	 * One dialog instance serves every search; onPreExecute shows it and onPostExecute dismisses
	 * it.
	 */
	private LoadingDialog progressDialog;//进度条
	
	 /**
	  * Used on the first character only; with matches() it requires exactly one ASCII letter.
	  */
	 Pattern zmPattern = Pattern.compile("[a-zA-Z]");  
     /**
      * Applied to the rest of the text; the star also lets an empty tail match, so length is
      * checked separately below.
      */
     Pattern szPattern = Pattern.compile("[0-9]*");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wlm_cx);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you); 
		title.setText("物流码查询");
		tv_right.setVisibility(View.GONE);
		//初始化变量
		initVariable();
		//实现View
		initView();
		
			 
	}
	
	
	//初始化变量
	private void initVariable() {
		gson= new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	//实现View
	private void initView() {
		zet=(ZdyEditText) findViewById(R.id.et_lxcx);
		zlv=(ZdyListView) findViewById(R.id.lv_lxcx_info);
		btn_search=getBtn(R.id.btn_lxcx);
		tv_wlm=getTe(R.id.tv_lxcx_wlm);
		tv_cpname=getTe(R.id.tv_lxcx_cpname);
		wnr=getVi(R.id.inc_wnr);
		ll_wlm=getLine(R.id.ll_wlm);
		ll_cp=getLine(R.id.ll_cp);
		sv_wlminfo=getScr(R.id.sv_lxcx_wlm);
		// The page starts in the empty state; the result scroll view appears only after a
		// successful lookup.
		wnr.setVisibility(View.VISIBLE);
		sv_wlminfo.setVisibility(View.GONE);
		
		Drawable drawable = getResources().getDrawable(R.drawable.saoyisao);
		// setCompoundDrawables draws with the drawable's existing bounds, so they must be set here
		// or the scan icon would have no size.
		drawable.setBounds(0, 0, 110, 110);
		zet.setCompoundDrawables(null, null, drawable, null);
		
		lxcx_wlm_adapter=new Lxcx_wlm_Adapter(this);
		zlv.setAdapter(lxcx_wlm_adapter);
		
		zet.setOnDrawableClickListener(new ZdyEditText.OnDrawableListener() 
			{
			@Override
			public void onDrawableLeftClick(View view) 
			{
	       
			}
			@Override
			public void onDrawableRightClick(View view) 
			{
		
				 Intent openCameraIntent = new Intent(); 
	             openCameraIntent.setClass(WlmCxActivity.this,MipcaActivityCapture.class);
	             openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	           // The scanned text comes back in onActivityResult under SCANNING_REQUEST_CODE.
	           startActivityForResult(openCameraIntent, SCANNING_REQUEST_CODE);
		       
			}
		});
		
		   
		 btn_search.setOnClickListener(onClick);
		 
	}
	
	
	/**
	 * Builds the lookup request from the code and the user id stored in shared preferences, then
	 * runs it on a new task; the button handler only calls this with a code that passed its
	 * checks.
	 */
	private void initResearch(String wlm)
    {
	   MessageRequest msgRequest = new MessageRequest("WLGZ/WLGZ.asmx/GetLXInfo");
       msgRequest.add("WLM", wlm);
       msgRequest.add("UserId",CommonMethod_Share.getFrShare(this, "USER_ID"));
       reseachWlm = new ReseachWlm();
       reseachWlm.execute(msgRequest);
   }
	
	View.OnClickListener onClick=new View.OnClickListener()	{
		
		@Override
		public void onClick(View v)
		{
			if(v == btn_search){
				String wlm=zet.getText().toString();
				if (!TextUtils.isEmpty(wlm)) {
					
					 // The empty case is rejected above, so substring(0, 1) cannot go out of
					 // range.
					 String  zmmatch=CommonClass.getEditText(zet).substring(0, 1);
					 String  szmatch=CommonClass.getEditText(zet).substring(1, CommonClass.getEditText(zet).length());
					 
					  
					 Matcher zmMatcher = zmPattern.matcher(zmmatch);  
			         Matcher szMatcher = szPattern.matcher(szmatch);  
			          // Together with the check below, only codes of exactly ten characters pass:
			          // one letter followed by nine digits. For example, A123456789 is searched,
			          // while A12345678 (nine characters) and 1234567890 (a digit first) both get
			          // the error toast.
			          if(wlm.length() >= 10 && zmMatcher.matches() && szMatcher.matches())
			          {
			        	  // Codes longer than ten characters get the same message as a malformed
			        	  // code.
			        	  if(wlm.length() > 10)
			        	  {
			        		  
			        		  ShowDialog.showToast(WlmCxActivity.this, "输入的物流码为空或有问题，请检查后重新输入！");
			        	  }
			        	  else
			        	  {
			        		  initResearch(wlm);
			        	  }
			        	  
			          }
			          else
			          {
			        	  ShowDialog.showToast(WlmCxActivity.this, "输入的物流码为空或有问题，请检查后重新输入！");
			          }
				} 
				else 
				{
					ShowDialog.showToast(WlmCxActivity.this, "查询内容不能为空！");
				}
			}
			
		}
	};
	
	
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			// Only a successful scan fills the field; the user still has to press the button to
			// search.
			if(resultCode == RESULT_OK){
                zet.setText(data.getExtras().getString("result"));
                
         }
		break;

		}
    }
	
	
	class ReseachWlm extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Stays null when the request throws, and onPostExecute reports null as a timeout.
			MessageResponse msgResponse = null;
			try {
				msgResponse = MyHttpReq.GetReturnMsg(params[0],WlmCxActivity.this);
			} catch (Exception e) {
			}
			return msgResponse;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				// Dismissed first so that the dialog closes on every outcome, including a null
				// result.
				progressDialog.dismiss();
				
				if (result != null) {
				    if (result.success.equals("true")) {
				    	ShowDialog.showToast(WlmCxActivity.this, "查询成功");
				    	// The message holds the JSON for a single record; its lstSub feeds the
				    	// rows of the list adapter.
				    	wlm_info=gson.fromJson(result.message,Lxcx_wlm_info_bean.class);
				    
				    	if(wlm_info!=null)
				    	{
				    		tv_wlm.setText(wlm_info.WLM);
				    		tv_cpname.setText(wlm_info.ProductName);
				    		lxcx_wlm_adapter.resetData(wlm_info.lstSub);
				    		wnr.setVisibility(View.GONE);
				    		sv_wlminfo.setVisibility(View.VISIBLE);
				    		ll_cp.setVisibility(View.VISIBLE);
				    		ll_wlm.setVisibility(View.VISIBLE);
				    	}
				    	
				    	
					} 
					else {
						// A failed lookup shows the empty state again and hides any earlier
						// result.
						wnr.setVisibility(View.VISIBLE);
						sv_wlminfo.setVisibility(View.GONE);
						ShowDialog.showToast(WlmCxActivity.this,
								result.message);
					}

				} 
				else 
				{
					ShowDialog.showAlert(WlmCxActivity.this, "访问超时，请重试！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				
				// Cancelling the dialog cancels the running task, and AsyncTask then skips
				// onPostExecute for that task.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						reseachWlm.cancel(true);
					}
				});
				progressDialog.setMsg("正在查询...");
				progressDialog.show();
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	
}
