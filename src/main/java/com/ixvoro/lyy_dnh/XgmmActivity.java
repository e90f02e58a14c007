/*
 * Lets the user change or set a password, with the mode picked by the "flag" intent extra ("修改密码"
 * or "设置密码"). In change mode the user asks for an SMS code (initGetYzm runs GetYzm), then types
 * the new password twice and the code; set mode skips the code. A valid submit runs Xgmm, which
 * posts UserId, code and new password and moves on to MainActivity on success. Both network tasks
 * share one progressDialog and point its cancel listener at their own task field. DownLoadTask
 * saves an installer package to the APK path and opens it for install.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.CountDownButtonHelper;
import com.ixvoro.lyy_dnh.util.DownLoadingDialog;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 修改密码
 */
public class XgmmActivity extends BaseActivity {
	private TextView title;
	private TextView tv_right,tv_newmmtext;
	private EditText et_oldpwd, et_newpwd, et_qrnewpwd;
	private Button btn_sure;
	
	private EditText et_yzm;
	private Button btn_getyzm;
	private LinearLayout ll_yzm;
	
	private LoadingDialog progressDialog;
	Xgmm xgmm;
	DownLoadingDialog downLoadingDialog;
	GetYzm getYzm;
	
	DownLoadTask dt;
	
	/**
	 * Code handed in by the caller; when non-empty, initXgmm sends it in place of the typed one.
	 */
	private String yzm="";
	private String userPhone;
	
	private String flag;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xgmm);

		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		
		userPhone=CommonMethod_Share.getFrShare(this, "PHONE");
		
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		yzm=intent.getStringExtra("yzm");
		
		// Only the two known flag values set a title; any other value, or none, keeps the layout's
		// title text.
		if (!TextUtils.isEmpty(flag)) {
			if ("修改密码".equals(flag)) {
				title.setText("修改密码");
			}else if ("设置密码".equals(flag)) {
				title.setText("设置密码");
			}
		}
		
		title.setTextColor(getResources().getColor(R.color.shen_color));
		tv_right.setText("确定");
		tv_right.setOnClickListener(onClick);
		// The right title button gets the shared listener but is hidden, and onClick only reacts
		// to btn_sure and btn_getyzm.
		tv_right.setVisibility(View.GONE);

		initVariable();
		initView();
	}

	// 用于初始化参数
	private void initVariable() {
		gson=new Gson();
		progressDialog = new LoadingDialog(XgmmActivity.this);
	}

	private void initView() {
		tv_newmmtext = getTe(R.id.tv_xgmm_text);
		
		et_oldpwd = getEt(R.id.et_xgmm_oldpwd);
		et_newpwd = getEt(R.id.et_xgmm_newpwd);
		et_qrnewpwd = getEt(R.id.et_xgmm_qrnewpwd);
		btn_sure = getBtn(R.id.btn_xgmm_sure);
		btn_getyzm=getBtn(R.id.btn_wjpwd_getyzm);
		
		et_yzm=getEt(R.id.et_wjpwd_yzm);
		
		ll_yzm=getLine(R.id.ll_yzm);

		// Both modes hide the old-password row; only change mode shows the code row; an empty or
		// unknown flag keeps the layout defaults.
		if (!TextUtils.isEmpty(flag)) {
			if ("修改密码".equals(flag)) {
				tv_newmmtext.setVisibility(View.GONE);
				et_oldpwd.setVisibility(View.GONE);
				
				ll_yzm.setVisibility(View.VISIBLE);
				
			}else if ("设置密码".equals(flag)) {
				tv_newmmtext.setVisibility(View.GONE);
				et_oldpwd.setVisibility(View.GONE);
				
				ll_yzm.setVisibility(View.GONE);
			}
		}

		btn_sure.setOnClickListener(onClick);
		btn_getyzm.setOnClickListener(onClick);
		
		
	}
	
	

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Checks run in order: new password, its repeat, that they match, then the code; the
			// first failure toasts and stops. For example "abc" against "abd" gives the mismatch
			// toast.
			if (v == btn_sure&&!TextUtils.isEmpty(flag)) {
				if("修改密码".equals(flag))
				{
					if (!TextUtils.isEmpty(CommonClass.getEditText(et_newpwd))) {
						if (!TextUtils.isEmpty(CommonClass.getEditText(et_qrnewpwd))) {
							if (CommonClass.getEditText(et_newpwd).equals(CommonClass.getEditText(et_qrnewpwd))) {
								if(!TextUtils.isEmpty(CommonClass.getEditText(et_yzm)))
								{
									initXgmm();
								}else {
									ShowDialog.showToast(XgmmActivity.this, "请输入验证码！");
								}
								
							} else {
								ShowDialog.showToast(XgmmActivity.this, "输入的新密码不一致！");
							}

						} else {
							ShowDialog.showToast(XgmmActivity.this, "请再次输入新密码！");
						}

					} else {
						ShowDialog.showToast(XgmmActivity.this, "请输入新密码！");
					}
				}else if ("设置密码".equals(flag)) {
					// This mode shows no code field, so only the two password entries are checked.
					if (!TextUtils.isEmpty(CommonClass.getEditText(et_newpwd))) {
						if (!TextUtils.isEmpty(CommonClass.getEditText(et_qrnewpwd))) {
							if (CommonClass.getEditText(et_newpwd).equals(CommonClass.getEditText(et_qrnewpwd))) {
								initXgmm();
							} else {
								ShowDialog.showToast(XgmmActivity.this, "输入的新密码不一致！");
							}

						} else {
							ShowDialog.showToast(XgmmActivity.this, "请再次输入新密码！");
						}

					} else {
						ShowDialog.showToast(XgmmActivity.this, "请输入新密码！");
					}
				}
				
			}
			
			// A separate if, not an else, so the get-code button works whatever the flag.
			if (v==btn_getyzm) {
				initGetYzm();
			}
		}
	};

	// 提交修改密码
	private void initXgmm() {
		// A non-empty code from the intent wins. Null and empty are treated alike, and then the
		// code typed now is taken.
		String smsCode = yzm;
		if (TextUtils.isEmpty(smsCode)) {
			smsCode=CommonClass.getEditText(et_yzm);
		}
		
		// User id is read from shared preferences at submit time, not captured in onCreate.
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/UpdatePassword");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(XgmmActivity.this, "USER_ID"));
		msgRequest.add("SmsCheckCode", smsCode);
		msgRequest.add("NewPassword", CommonClass.getEditText(et_newpwd));

		// A fresh task is built per submit, since an AsyncTask instance can run only once.
		xgmm = new Xgmm();

		xgmm.execute(msgRequest);
	}
	
	

	// 修改密码
	class Xgmm extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], XgmmActivity.this);
			} catch (Exception e) {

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
				// The dialog is dismissed before the result is checked, so it closes on every
				// outcome.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(XgmmActivity.this, "访问超时，请重试！");
				} else {
					// success is compared as the string "true"; any other value shows the server's
					// message, and a null success throws into the catch below.
					if (result.success.equals("true")) {
						setInt(MainActivity.class);
					} else {
						ShowDialog.showToast(XgmmActivity.this, result.message);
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
				// The dialog is shared with GetYzm, so its cancel listener is set again on each
				// run to cancel this task through the xgmm field.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						xgmm.cancel(true);
					}
				});
				progressDialog.setMsg("正在修改密码...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 获取验证码
	protected void initGetYzm() {
		
		// The code is requested by login name from shared preferences, not by the stored phone.
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SendCheckCode");
		msgRequest.add("UserName", CommonMethod_Share.getFrShare(XgmmActivity.this, "Login_Name"));
		
		getYzm = new GetYzm();
		
		getYzm.execute(msgRequest);
		
	}
	
	// 获取验证码消息返回
	class GetYzm extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				// Same pattern as Xgmm: a failure becomes a null result.
				response = MyHttpReq.GetReturnMsg(params[0], XgmmActivity.this);
			} catch (Exception e) {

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
					ShowDialog.showAlert(XgmmActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {

						// Only a successful send starts the countdown on btn_getyzm, with the
						// retry label, 60 and 1 passed to the helper.
						CountDownButtonHelper helper = new CountDownButtonHelper(btn_getyzm, "重新获取验证码", 60, 1);
						helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

							@Override
							public void finish() {
								// When the countdown ends the button is enabled again and set back
								// to green.
								btn_getyzm.setEnabled(true);
								btn_getyzm.setBackgroundColor(getResources().getColor(R.color.green));
							}
						});
						helper.start();
					} else {
						ShowDialog.showToast(XgmmActivity.this, result.message);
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
				// Rebinds the shared dialog's cancel to this task through the getYzm field.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getYzm.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取验证码...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 下载安装包并打开安装界面
	class DownLoadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			String urlStr = params[0];
			OutputStream output = null;
			File file = null;
			try {
				// Any old file with this name is deleted and then created again, so the download
				// always starts from an empty file.
				file = new File(CommonClass.getApkPath() + File.separator + "示例应用.apk");
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				file.createNewFile();
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream input = conn.getInputStream();
				// Starts at 1 and keeps that value if reading the content length throws.
				long total = 1;
				try {
					total = conn.getContentLength();
				} catch (Exception e) {
					e.printStackTrace();
				}
				output = new FileOutputStream(file);
				int count = 0;
				byte[] buffer = new byte[4096];
				int length;
				while ((length = input.read(buffer)) != -1) {
					output.write(buffer, 0, length);
					count += length;
					try {
						// The float division keeps the fraction: 2048 of 4096 bytes gives 0.5 ×
						// 100 = 50.
						publishProgress((int) ((float) count / total * 100));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				output.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The file is returned even after an exception, so onPostExecute tells a failed
			// download by its zero length.
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			try {
				downLoadingDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(XgmmActivity.this, "访问超时！请重试！");
				} else if (result.length() == 0) {
					ShowDialog.showAlert(XgmmActivity.this, "安装文件下载失败，请重试！");
				} else {
					Intent intent = new Intent();
					// NEW_TASK plus ACTION_VIEW on the file URI with the package-archive MIME type
					// opens the system installer.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				// Label and bar get the same percent value.
				downLoadingDialog.setTv("正在下载...\t\t" + values[0] + "%");
				downLoadingDialog.setProValue(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				// A new dialog is made per download; back-cancel stops the task through dt, and
				// outside touches are ignored.
				downLoadingDialog = new DownLoadingDialog(XgmmActivity.this, "正在下载...\t\t0%");
				downLoadingDialog.setCancelable(true);
				downLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						try {
							dt.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				downLoadingDialog.setCanceledOnTouchOutside(false);
				downLoadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
