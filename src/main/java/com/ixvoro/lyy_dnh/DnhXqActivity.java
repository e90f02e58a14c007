/*
 * Loads and shows one farmer's details, identified by the "hyID" extra, and offers SMS, dial,
 * call-log, edit and purchase-history actions based on them. onCreate starts two AsyncTasks that
 * share one LoadingDialog: GetFarmerInfo fills the views and the fields later passed to other
 * screens, and GetCallTime stores the leftover call count. The dialog and the task fields are
 * shared state, and each task's cancel listener or status check refers to another task's field. A
 * successful return from the edit screen (request 1001) reruns GetFarmerInfo so the shown data
 * matches the edit.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerCallLog;
import com.ixvoro.lyy_dnh.message.T_FarmerRecords;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DnhXqActivity extends BaseActivity {
	private TextView tv_titlename;
	private Button btn_xg;
	private ImageView iv_msg,iv_phone;
	private RelativeLayout rl_ljgm,rl_thjlxq;
	private TextView tv_phone,tv_cz,tv_ms,tv_lastphonetime,tv_lastmsgtime,tv_msgcontent,tv_ljgm,tv_lastgm,tv_lastgmtime,tv_jf,tv_remark;
	
	
	/**
	 * Start as empty strings and zero so the edit screen and the dial button get defined values
	 * before the farmer info loads; each successful GetFarmerInfo overwrites them.
	 */
	private String hyName="",hyPhone="",hyCz="",hyID="";
	private int hyMs=0,hyLjgm=0,hyJf=0;
	private String isCallTime="",syCallTime="";
	/**
	 * Call log from the last successful load; GetFarmerInfo clears and refills it, and the
	 * call-record screen receives it as JSON.
	 */
	private List<T_FarmerCallLog> thjlList=new ArrayList<T_FarmerCallLog>();
	private String remark="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dnh_xq);
		
		// A missing extra leaves hyID null, and that value is then used as the FarmerID parameter
		// and passed on to the edit and purchase screens.
		hyID=getIntent().getStringExtra("hyID");
		
		tv_titlename=getTe(R.id.title_text);
		btn_xg=getBtn(R.id.btn_bj);
		btn_xg.setOnClickListener(onClick);
		
		// Must run before initData, because the tasks' onPreExecute and onPostExecute use
		// progressDialog and gson.
		initVariable();
		initView();
		// Order matters here. execute runs onPreExecute at once, so GetFarmerInfo shows the dialog
		// before GetCallTime retitles it. From then on, cancelling the dialog cancels both.
		initData();
		initGetCallTime();		
	}
	
	private void initVariable(){
		gson=new Gson();
		progressDialog=new LoadingDialog(DnhXqActivity.this);
	}
	private void initView(){
		iv_msg=getImgview(R.id.iv_dnhxq_msg);
		iv_phone=getImgview(R.id.iv_dnhxq_phone);
		tv_phone=getTe(R.id.tv_dnhxq_phone);
		tv_cz=getTe(R.id.tv_dnhxq_cz);
		tv_ms=getTe(R.id.tv_dnhxq_ms);
		tv_lastphonetime=getTe(R.id.tv_dnhxq_lastthtime);
		tv_lastmsgtime=getTe(R.id.tv_dnhxq_lastmsgtime);
		tv_msgcontent=getTe(R.id.tv_dnhxq_msgcontent);
		tv_ljgm=getTe(R.id.tv_dnhxq_ljpaysl);
		tv_lastgm=getTe(R.id.tv_dnhxq_lastpaysl);
		tv_lastgmtime=getTe(R.id.tv_dnhxq_lastpaytime);
		tv_jf=getTe(R.id.tv_dnhxq_jf);
		rl_ljgm=getRela(R.id.rl_dnhxq_ljgm);
		rl_thjlxq=getRela(R.id.rl_dnhxq_thjlxq);
		tv_remark=getTe(R.id.tv_dnhxq_remark);
		
		iv_msg.setOnClickListener(onClick);
		iv_phone.setOnClickListener(onClick);
		rl_thjlxq.setOnClickListener(onClick);
		rl_ljgm.setOnClickListener(onClick);
	}
	/**
	 * Also rerun from onActivityResult; each call builds a new GetFarmerInfo and replaces the
	 * field, since an AsyncTask instance can execute only once.
	 */
	private void initData(){
		MessageRequest msgRequest=new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerInfo");
		msgRequest.add("FarmerID", hyID);
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(DnhXqActivity.this, "USER_ID"));
		
		getFarmerInfo=new GetFarmerInfo();
		getFarmerInfo.execute(msgRequest);
	}
	private void initGetCallTime(){
		MessageRequest msgRequest=new MessageRequest("FarmerRecords/Farmer.asmx/GetLeftoverCallTime");
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(DnhXqActivity.this, "USER_ID"));
		
		getCallTime=new GetCallTime();
		getCallTime.execute(msgRequest);
	}
	/**
	 * Asks the server to call the given farmer through Ddh, which shows the shared dialog while
	 * the request runs.
	 */
	private void initDdh(String farmerID){
		MessageRequest msgRequest=new MessageRequest("FarmerRecords/Farmer.asmx/CallFarmer");
		msgRequest.add("FarmerID", farmerID);
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(DnhXqActivity.this, "USER_ID"));
		
		ddh=new Ddh();
		ddh.execute(msgRequest);
	}
	View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==iv_msg){
				// The SMS button reads the number from the displayed text while the dial button
				// uses hyPhone; GetFarmerInfo sets both from the same Mobile value.
				if(!TextUtils.isEmpty(tv_phone.getText().toString())){
					Uri uri_sms=Uri.parse("smsto:"+tv_phone.getText().toString());
					Intent itMessage=new Intent(Intent.ACTION_VIEW,uri_sms);
					startActivity(itMessage);
				}else{
					ShowDialog.showToast(DnhXqActivity.this, "该会员的手机为空！");
				}
			}
			if(v==iv_phone){
				if(!TextUtils.isEmpty(hyPhone)){
					Uri uri=Uri.parse("tel:"+hyPhone);
					Intent it=new Intent(Intent.ACTION_DIAL,uri); 
					startActivity(it);
				}else{
					ShowDialog.showToast(DnhXqActivity.this, "暂无该农户的联系方式！");
				} 
			}
			if(v==rl_thjlxq){
				Intent it=new Intent(DnhXqActivity.this,ThRecordActivity.class);
				// The log is passed as a JSON string, so the record screen sees it as of the last
				// successful load.
				it.putExtra("thjlxq", GsonUtil.GsonString(thjlList));
				startActivity(it);
			}
			if(v==btn_xg){
				Intent it=new Intent(DnhXqActivity.this,XgDnhActivity.class);
				it.putExtra("hyName", hyName);
				it.putExtra("hyPhone", hyPhone);
				it.putExtra("hyCz", hyCz);
				it.putExtra("hyMs", hyMs);
				it.putExtra("hyID", hyID);
				it.putExtra("remark", remark);
				// 1001 is the only request code onActivityResult acts on; a RESULT_OK return
				// triggers a reload of the farmer info.
				startActivityForResult(it, 1001);
			}
			if(v==rl_ljgm){
				Intent it=new Intent(DnhXqActivity.this,LookDjjlRcdjXqActivity.class);
				it.putExtra("farmerID", hyID);
				// onActivityResult ignores request 1111, so returning from the purchase screen
				// does not refresh this one.
				startActivityForResult(it, 1111);
			}			
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&requestCode==1001){
			initData();
		}
	};
	
	/**
	 * 获取会员信息
	 */
	class GetFarmerInfo extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Any exception from the request is swallowed, so a network failure reaches
			// onPostExecute as null and is reported as a timeout.
			MessageResponse messageResponse=null;
			try {
				messageResponse=MyHttpReq.GetReturnMsg(params[0], DnhXqActivity.this);
			} catch (Exception e) {
			}
			return messageResponse;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if(null==result){
					ShowDialog.showAlert(DnhXqActivity.this, "访问超时，请重试！");
				}else{
					if(result.success.equals("true")){
						// Cleared before parsing so a reload doesn't append to the previous log;
						// if parsing throws below, the list stays empty.
						thjlList.clear();
						T_FarmerRecords t_FarmerRecords=gson.fromJson(result.message, T_FarmerRecords.class);
						hyName=t_FarmerRecords.RealName;
						hyPhone=t_FarmerRecords.Mobile;
						hyCz=t_FarmerRecords.Village;
						hyMs=t_FarmerRecords.Mu;
						remark=t_FarmerRecords.Remark;
						tv_phone.setText(hyPhone);
						tv_titlename.setText(hyName);
						tv_cz.setText(hyCz);
						tv_ms.setText(hyMs+"亩");
						if(TextUtils.isEmpty(remark)){
							tv_remark.setVisibility(View.GONE);
						}else{
							tv_remark.setVisibility(View.VISIBLE);
							tv_remark.setText("备注：\n"+remark);
						}
						
						// The first entry of each log is shown as the most recent, so what appears
						// depends on the server's ordering; an empty lstBuyLog shows 0 with a
						// placeholder time.
						thjlList.addAll(t_FarmerRecords.lstCallLog);
						if(t_FarmerRecords.lstCallLog.size()==0){
							tv_lastphonetime.setText("暂无通话记录");
						}else{
							tv_lastphonetime.setText("最后一次通话时间："+t_FarmerRecords.lstCallLog.get(0).CallTime);
						}
						
						// LastSmsInfo must be non-null here; a null object, like a null log list,
						// throws and is caught at the end, leaving the views partly filled.
						if(!TextUtils.isEmpty(t_FarmerRecords.LastSmsInfo.SendTime)){
							tv_lastmsgtime.setText("(最后一次短信时间："+t_FarmerRecords.LastSmsInfo.SendTime+")");
							tv_msgcontent.setText(t_FarmerRecords.LastSmsInfo.SmsContent);
						}else{
							tv_lastmsgtime.setText("(暂无短信记录)");
							tv_msgcontent.setText("暂无短信内容详情");
						}
						tv_ljgm.setText(t_FarmerRecords.BuyCountAll+"包");
						if(t_FarmerRecords.lstBuyLog.size()==0){
							tv_lastgm.setText(String.valueOf(0));
							tv_lastgmtime.setText("暂无购买时间");
						}else{
							tv_lastgm.setText(t_FarmerRecords.lstBuyLog.get(0).BuyCount+t_FarmerRecords.lstBuyLog.get(0).ProductUnit);
							tv_lastgmtime.setText(t_FarmerRecords.lstBuyLog.get(0).AddTime);
						}						
						tv_jf.setText(t_FarmerRecords.Score+"分");
						
					}else{
						ShowDialog.showToast(DnhXqActivity.this, result.message);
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getFarmerInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取农户信息...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 获取剩余拨打电话次数
	 */
	class GetCallTime extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse messageResponse=null;
			try {
				messageResponse=MyHttpReq.GetReturnMsg(params[0], DnhXqActivity.this);
			} catch (Exception e) {
			}
			return messageResponse;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				// AsyncTask marks a task FINISHED only after its onPostExecute has run (or after
				// it is cancelled). So if the farmer info is still loading, the dialog stays open
				// for GetFarmerInfo to dismiss, and if it already loaded, this dismiss repeats one
				// already done.
				if(getFarmerInfo.getStatus()==AsyncTask.Status.FINISHED){
					progressDialog.dismiss();
				}
				if(null==result){
					ShowDialog.showAlert(DnhXqActivity.this, "访问超时，请重试！");
				}else{
					if(result.success.equals("true")){
						// The reply is split by position: a message "1,30" gives isCallTime "1"
						// and syCallTime "30", skipping the character at index 1. A message
						// shorter than two characters throws here and is caught, leaving both
						// fields unchanged.
						isCallTime=result.message.substring(0, 1);
						syCallTime=result.message.substring(2);
					}else{
						ShowDialog.showToast(DnhXqActivity.this, result.message);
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getFarmerInfo.cancel(true);
						getCallTime.cancel(true);
					}
				});
				// This task never shows the dialog. It reuses the one GetFarmerInfo already
				// showed, replacing its message and cancel listener, and closes it only once the
				// farmer info has loaded.
				progressDialog.setMsg("正在同步列表...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 通知服务器拨打电话给客户
	 */
	class Ddh extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse messageResponse=null;
			try {
				messageResponse=MyHttpReq.GetReturnMsg(params[0], DnhXqActivity.this);
			} catch (Exception e) {
			}
			return messageResponse;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				// Dismisses unconditionally; a failed reply shows the server message, and a
				// successful one shows nothing.
				progressDialog.dismiss();
				if(null==result){
					ShowDialog.showAlert(DnhXqActivity.this, "访问超时，请重试！");
				}else{
					if(!result.success.equals("true")){
						ShowDialog.showToast(DnhXqActivity.this, result.message);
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
				// Cancels only the call task; ddh is assigned in initDdh before execute, so the
				// field is set when this listener runs.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ddh.cancel(true);
					}
				});
				progressDialog.setMsg("正在拨打电话...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Each of these holds the most recently started task of its kind; the cancel listeners and
	 * GetCallTime's status check read them when they run, not when they were created.
	 */
	GetFarmerInfo getFarmerInfo;
	GetCallTime getCallTime;
	Ddh ddh;
	
	/**
	 * One dialog shared by all three tasks; each task's onPreExecute replaces its message and
	 * cancel listener, so the task started last decides what cancelling does.
	 */
	private LoadingDialog progressDialog;
	
	Gson gson;
	
}
