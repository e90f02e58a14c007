/*
 * Edits an existing farmer record. The current values arrive as Intent extras and fill the form;
 * confirming validates the fields, and initXg posts them to the SaveFarmer endpoint through the
 * XgDnh AsyncTask. onPreExecute shows the loading dialog, doInBackground sends the request, and
 * onPostExecute either returns the edited values to the caller with RESULT_OK or shows the
 * server's message. The loading dialog and the xgDnh field are shared by the activity and the
 * task, so cancelling the dialog cancels the task stored in xgDnh.
 */
package com.ixvoro.lyy_dnh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

public class XgDnhActivity extends BaseActivity {
	Gson gson;
	XgDnh xgDnh;

	private Button btn_sure;

	private TextView title;
	private TextView tv_right;

	private LoadingDialog progressDialog;

	private EditText et_phone, et_name, et_cz, et_ms,et_remark;

	private String hyName = "";
	private String hyPhone = "";
	private String hyCz = "";
	private String hyID = "";
	private String remark="";

	private int hyMs = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xg_dnh);
		
		// Extras overwrite the empty-string defaults and become null when absent; only hyMs has a
		// fallback, 0.
		Intent intent = getIntent();
		hyName = intent.getStringExtra("hyName");
		hyPhone = intent.getStringExtra("hyPhone");
		hyCz = intent.getStringExtra("hyCz");
		hyMs = intent.getIntExtra("hyMs", 0);
		hyID = intent.getStringExtra("hyID");
		// remark keeps the passed-in value, and initXg replaces it only when the remark field is
		// non-empty, so clearing the field still sends the original remark.
		remark=intent.getStringExtra("remark");

		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setTextColor(getResources().getColor(R.color.shen_color));
		title.setText("修改农户档案");
		tv_right.setVisibility(View.GONE);
		
		initVariable();
		initView();
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(XgDnhActivity.this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btn_sure = getBtn(R.id.btn_xg_sure);
		et_phone = getEt(R.id.et_xg_phone);
		et_name = getEt(R.id.et_xg_name);
		et_cz = getEt(R.id.et_xg_cz);
		et_ms = getEt(R.id.et_xg_ms);
		et_remark=getEt(R.id.et_xg_remark);
		
		et_name.setText(hyName);
		et_phone.setText(hyPhone);
		et_cz.setText(hyCz);
		// String.valueOf shows zero as "0" rather than a blank field, for example when hyMs is 0.
		et_ms.setText(String.valueOf(hyMs));
		
		if(!TextUtils.isEmpty(remark)){
			et_remark.setText(remark);
		}
		
		btn_sure.setOnClickListener(onClick);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first failure with a toast: phone present, phone
			// format via isMobileNO, name, village, then acreage.
			if (v == btn_sure) {
				if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入手机号！");
				} else if (!CommonClass
						.isMobileNO(CommonClass.getEditText(et_phone))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入正确格式的手机号！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入姓名！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_cz))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入村庄！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
					ShowDialog.showToast(XgDnhActivity.this, "请输入亩数！");
				} else if (Integer.parseInt(CommonClass.getEditText(et_ms))>10000) {
					AlertDialog dialog = new AlertDialog.Builder(XgDnhActivity.this)
							.setMessage("请核对新增农户的亩数")
							.setNegativeButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									 dialog.dismiss();
									 initXg();
								}
							})
							.setPositiveButton("亩数错误", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									et_ms.setText("");
									et_ms.setHint("种地亩数");
								}})
							.create();
					dialog.show();
				}else {										
					initXg();
				}
			}
		}
	};

	/**
	 * 修改农户信息
	 */
	protected void initXg() {
		// RetailerID is sent with the same stored USER_ID value as UserID.
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SaveFarmer");
		msgRequest.add("AppType", "YX");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(XgDnhActivity.this, "ACCOUNT_ID"));
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(XgDnhActivity.this, "USER_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(XgDnhActivity.this, "USER_ID"));
		msgRequest.add("FarmerID", hyID);
		msgRequest.add("FarmerMobile", CommonClass.getEditText(et_phone));
		msgRequest.add("FarmerRealName", CommonClass.getEditText(et_name));
		msgRequest.add("FarmerVillage", CommonClass.getEditText(et_cz));
		
		// An empty acreage is sent as "0"; the click handler already rejects an empty field, so
		// this branch only matters when initXg runs without those checks.
		if(!TextUtils.isEmpty(CommonClass.getEditText(et_ms))){
			msgRequest.add("FarmerMu", CommonClass.getEditText(et_ms));
		}else{
			msgRequest.add("FarmerMu",String.valueOf(0));
		}
		
		if(!TextUtils.isEmpty((CommonClass.getEditText(et_remark)))){
			remark=CommonClass.getEditText(et_remark);
		}
		msgRequest.add("Remark", remark);
		
		// A new task is created on each submit because an AsyncTask instance can execute only
		// once; it is kept in the field so the dialog's cancel listener can reach it.
		xgDnh = new XgDnh();
		xgDnh.execute(msgRequest);
	}

	class XgDnh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Any exception from the request is printed and leaves the response null, which
			// onPostExecute reports as a timeout.
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], XgDnhActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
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
				if (result == null) {
					ShowDialog.showAlert(XgDnhActivity.this, "访问超时，请重试！");
				} else {
					// success is compared as the string "true". On success, name, phone, village
					// and the re-parsed acreage go back to the caller; remark and hyID are not
					// returned.
					if (result.success.equals("true")) {
						Intent intent = new Intent();
						intent.putExtra("hyName", CommonClass.getEditText(et_name));
						intent.putExtra("hyPhone", CommonClass.getEditText(et_phone));
						intent.putExtra("hyCz", CommonClass.getEditText(et_cz));
						intent.putExtra("hyMs", Integer.valueOf(CommonClass.getEditText(et_ms)).intValue()); 
						XgDnhActivity.this.setResult(RESULT_OK, intent);
						XgDnhActivity.this.finish();
					} else {
						// On failure the server's message is shown, and the activity stays open so
						// the user can retry.
						ShowDialog.showToast(XgDnhActivity.this, result.message);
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
				// Cancelling the loading dialog calls cancel(true) on the running task, so
				// onCancelled runs instead of onPostExecute and no result reaches the caller.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						xgDnh.cancel(true);
					}
				});
				progressDialog.setMsg("正在修改...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
