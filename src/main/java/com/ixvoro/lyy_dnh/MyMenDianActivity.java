/*
 * Shows the shop profile from values saved in shared storage: name, phone, products, annual sales,
 * area, location, photo, star level and SMS quota. One click listener routes each row to its
 * screen. The password and photo rows start activities for a result, and the contact row runs
 * GetTel to fetch a phone number and offers to dial it. The exit row asks for confirmation before
 * calling ScreenManager. onActivityResult refreshes the location label when request 1002 returns
 * RESULT_OK.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.IndexPageInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.ImageLoader;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ScreenManager;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.util.ZdyInfoExitDialog;
import com.google.gson.Gson;

public class MyMenDianActivity extends BaseActivity{
	GetTel getTel;
	Gson gson;
	private LoadingDialog progressDialog;
	private ImageView img_xj;
	private TextView tv_xjtext,tv_xjsm,tv_dxcs;
	private RelativeLayout rl_xgmm,rl_exit,rl_yjzx,rl_wlmcx,rl_xfcqx,rl_md_wlmtj;
	private TextView title, tv_right;
	private TextView tv_shopname, tv_phone, tv_zycp, tv_nxe, tv_location,tv_fgmj,tv_version;
	/**
	 * Copies of stored values; shopPhoto is also passed to LookPhotoActivity as "photoUrl".
	 */
	private String shopName,phone,zycp,nxe,location,fgmj,shopPhoto;
	private ImageView iv_mdphoto;
	private TextPaint tp;
	private LinearLayout ll_mylocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_men_dian);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("我的门店");
		title.setTextColor(getResources().getColor(R.color.shen_color));
		tv_right.setVisibility(View.GONE);
		initVariable();
		initView();	
	}
	private void initVariable() {
		gson=new Gson();
		progressDialog=new LoadingDialog(this);
	}
	private void initView() {
		img_xj = getImgview(R.id.img_xj);
		tv_xjtext = getTe(R.id.tv_xjtext);
		tv_xjsm = getTe(R.id.tv_xjsm);
		tv_dxcs = getTe(R.id.tv_dxcs);
		iv_mdphoto = getImgview(R.id.iv_md_photo);
		rl_xgmm = getRela(R.id.rl_md_xgmm);
		rl_exit = getRela(R.id.rl_md_exit);
		rl_yjzx = getRela(R.id.rl_md_yjzx);
		rl_wlmcx = getRela(R.id.rl_md_ybwlmcx);
		rl_md_wlmtj = getRela(R.id.rl_md_wlmtj);
		rl_xfcqx = getRela(R.id.rl_md_xfcqx);
		tv_shopname = getTe(R.id.tv_md_name);
		tv_phone = getTe(R.id.tv_md_phone);
		tv_zycp= getTe(R.id.tv_md_zycp);
		tv_nxe= getTe(R.id.tv_md_nxe);
		tv_fgmj= getTe(R.id.tv_md_fgmj);
		tv_location= getTe(R.id.tv_md_location);
		tv_version= getTe(R.id.tv_md_appvertion);
		// Fake bold is set on the name view's TextPaint, so only that label is drawn bold.
		tp=tv_shopname.getPaint();
		tp.setFakeBoldText(true);
		ll_mylocation=getLine(R.id.ll_md_mylocation);
		ll_mylocation.setOnClickListener(onClick);
		rl_wlmcx.setOnClickListener(onClick);
		rl_xfcqx.setOnClickListener(onClick);
		tv_dxcs.setOnClickListener(onClick);
		shopName = CommonMethod_Share.getFrShare(this, "SHOP_NAME");
		phone = CommonMethod_Share.getFrShare(this, "PHONE");
		zycp = CommonMethod_Share.getFrShare(this, "MAINPRODUCT");
		nxe = CommonMethod_Share.getFrShare(this, "ANNUALSALES");
		fgmj = CommonMethod_Share.getFrShare(this, "LSS_FGMJ");
		location = CommonMethod_Share.getFrShare(this, "LOCATION_INFO");
		shopPhoto = CommonMethod_Share.getFrShare(this, "SHOP_PHOTO");
		ImageLoader.with(this, shopPhoto, iv_mdphoto);
		tv_shopname.setText(shopName);
		tv_phone.setText(phone);
		tv_zycp.setText(zycp);
		// The font tag colours only the number, and the unit character follows it; for example nxe
		// "50" renders as " 50 " in colour and then 万.
		tv_nxe.setText(Html.fromHtml("<font color='#a3ff02'> "+nxe+" </font>"+"万"));
		tv_fgmj.setText(Html.fromHtml("<font color='#a3ff02'> "+fgmj+" </font>"+"亩"));
		tv_location.setText(location);
		tv_version.setText(CommonClass.getVersionCode(this));
		rl_xgmm.setOnClickListener(onClick);
		rl_exit.setOnClickListener(onClick);
		rl_yjzx.setOnClickListener(onClick);
		rl_md_wlmtj.setOnClickListener(onClick);
		iv_mdphoto.setOnClickListener(onClick);
		tv_xjsm.setOnClickListener(onClick);
		// A star value of 0 shows the text label instead of the image; any other value indexes
		// starDrawables, so 3 shows xj3, and the array covers 0 to 5.
		if(CommonMethod_Share.getIndexPageInfo(myActivity).Farmer_Star == 0){
			tv_xjtext.setVisibility(View.VISIBLE);
			img_xj.setVisibility(View.GONE);
		}else{
			tv_xjtext.setVisibility(View.GONE);
			img_xj.setVisibility(View.VISIBLE);
			Integer[] starDrawables = new Integer[]{R.drawable.xj0,R.drawable.xj1,R.drawable.xj2,R.drawable.xj3,R.drawable.xj4,R.drawable.xj5};
			img_xj.setImageResource(starDrawables[CommonMethod_Share.getIndexPageInfo(myActivity).Farmer_Star]);
		}
		// %1$d, %2$d and %3$d take, in order, the three Sms_CurrentYear counts passed at the next
		// format call; for example 100, 40 and 60 give "本年 100 已发 40 剩余 60".
		String smsCountFormat = "短信次数：本年<font color='#a3ff02'> %1$d </font>已发<font color='#a3ff02'> %2$d </font>剩余<font color='#a3ff02'> %3$d</font>";
		IndexPageInfo indexPageInfo = CommonMethod_Share.getIndexPageInfo(myActivity);
		tv_dxcs.setText(Html.fromHtml(String.format(smsCountFormat, indexPageInfo.Sms_CurrentYearAllSendCount, indexPageInfo.Sms_CurrentYearSendedCount,indexPageInfo.Sms_CurrentYearCanSendCount)));
	}
	
	OnClickListener onClick   =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==tv_xjsm){
				Intent intent = new Intent(MyMenDianActivity.this,XjsmActivity.class);
				startActivity(intent);
			}
			if(v==rl_xgmm){
				Intent intent = new Intent(MyMenDianActivity.this,XgmmActivity.class);
				intent.putExtra("flag", "修改密码");
				startActivityForResult(intent, 1001);
			}
			if(v==iv_mdphoto){
				Intent intent = new Intent(MyMenDianActivity.this,LookPhotoActivity.class);
				intent.putExtra("photoUrl", shopPhoto);
				startActivityForResult(intent, 1003);
			}
			if(v==rl_exit){
				final ZdyInfoExitDialog md=new ZdyInfoExitDialog(MyMenDianActivity.this);
				md.setTitle("退出程序");
				md.setMessage("确定要退出吗？");
				md.setPositiveButton("确定", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Confirming hands the exit to ScreenManager.popAllActivityExceptOne and
						// then dismisses the dialog.
						ScreenManager.getScreenManager().popAllActivityExceptOne();
						md.dismiss();
					}
				});
				md.setNegativeButton("取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
			           md.dismiss();
					}
				});
				md.show();
			}
           // setInt, from BaseActivity, is given the target activity class for each of these three
           // rows.
           if(v==rl_wlmcx){
        		setInt(WlmCxActivity.class);
			}
           if(v==rl_xfcqx){
       		setInt(XfcQxSetActivity.class);
			}
           if(v==rl_md_wlmtj){
       		setInt(WlmSearchActivity.class);
			}
           if(v==rl_yjzx){
        	   initGetTel();
			}	
		}
	};
	/**
	 * Builds the GetLyyTel request from the stored account and user IDs. The number arrives
	 * asynchronously through GetTel.
	 */
	protected void initGetTel() {
		MessageRequest msgRequest=new MessageRequest("FarmerRecords/Farmer.asmx/GetLyyTel");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this, "USER_ID"));
		getTel = new GetTel();
		getTel.execute(msgRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The outer switch acts only on RESULT_OK, and the inner switch handles only request 1002.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1002:
				Bundle bd = data.getExtras();	
				String xzLocation = bd.getString("xzLocation");
				String xzLatitude = bd.getString("xzLatitude");
				String xzLongitude = bd.getString("xzLongitude");			
				// loc becomes "longitude,latitude" only when both values are present, for example
				// "116.4,39.9"; otherwise it stays empty.
				String loc="";
				if(!TextUtils.isEmpty(xzLatitude)&&!TextUtils.isEmpty(xzLongitude)){
					loc=xzLongitude+","+xzLatitude;
				}
				if(!TextUtils.isEmpty(xzLocation)){
					tv_location.setText(xzLocation);
				}
				// The label then shows whatever is stored under LOCATION_INFO, which replaces any
				// xzLocation set just above.
				location = CommonMethod_Share.getFrShare(this, "LOCATION_INFO");
				tv_location.setText(location);
				break;
			}
		default:
			break;
		}
	}
	/**
	 * doInBackground swallows exceptions, so a failed request reaches onPostExecute as null and is
	 * shown as the timeout alert.
	 */
	class GetTel extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse result = null;
			try {
				result = MyHttpReq.GetReturnMsg(params[0], MyMenDianActivity.this);
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (null == result) {
					ShowDialog.showAlert(MyMenDianActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
	                      // On success message holds the phone number; the dialog shows it, and
	                      // confirming opens the dialer prefilled through ACTION_DIAL without
	                      // placing the call.
	                      final ZdyInfoExitDialog md=new ZdyInfoExitDialog(MyMenDianActivity.this);
	                      md.setTitle("是否拨打电话？");
	                      md.setMessage(result.message);
	                      md.setPositiveButton("确定", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
                                  Uri uri = Uri.parse("tel:" +result.message);
								  Intent intent = new Intent(Intent.ACTION_DIAL, uri);
								  startActivity(intent);
								  md.dismiss();
							}
						});
	                      md.setNegativeButton("取消", new OnClickListener() {
							
							@Override
							public void onClick(View v) {
							 md.dismiss();	
							}
						});
	                      md.show();
					} else {
						ShowDialog.showToast(MyMenDianActivity.this, result.message);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// getTel is the instance started by initGetTel, so cancelling the loading
						// dialog cancels the current request.
						getTel.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取联系电话...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
