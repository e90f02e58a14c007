/*
 * Shows a login form that restores the saved account and chosen server line from shared
 * preferences, checks both fields, and sends them with the app version to a login endpoint on a
 * background task. On success it copies the returned user profile into shared preferences. It then
 * either opens the main screen or, when the reply carries a new version URL, offers an update
 * dialog. The download task saves that APK, checks its package name and signatures against the
 * installed app, and hands it to the system installer. The click listener, initData and both tasks
 * coordinate through shared preference keys such as REMEMBER_PWD, HTTP_Name, HTTP_Name_Tag and
 * Login_Pwd.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.RetailerLoginUserInfo;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.DownLoadingDialog;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.util.ZdyInfoExitDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class LoginActivity extends BaseActivity {

	private RelativeLayout rel_ts;
	private TextView tv_xlqh;
	private EditText et_user;
	private EditText et_pwd;
	private Button btn_login;
	private TextView tv_wjpwd;
	private CheckBox cb_jzpwd;

	/**
	 * Kept so the loading dialog's cancel listener can reach the running login; a new instance
	 * replaces it on each login, since an AsyncTask can run only once.
	 */
	StartLogin startLogin;

	private LoadingDialog progressDialog;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initVariable();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	/**
	 * Read once in initView, which onCreate calls before initData, so initData sees it; only empty
	 * versus non-empty matters.
	 */
	private String isRememberPwd;

	private void initView() {
		rel_ts = (RelativeLayout) findViewById(R.id.rel_ts);
		tv_xlqh = (TextView) findViewById(R.id.tv_xlqh);
		et_user = (EditText) findViewById(R.id.et_login_username);
		et_pwd = (EditText) findViewById(R.id.et_login_password);
		btn_login = (Button) findViewById(R.id.btn_login_dl);
		tv_wjpwd = (TextView) findViewById(R.id.tv_login_wjpwd);
		cb_jzpwd = (CheckBox) findViewById(R.id.cb_login_jzpwd);
		
		tv_xlqh.setOnClickListener(onClick);
		btn_login.setOnClickListener(onClick);
		tv_wjpwd.setOnClickListener(onClick);
		cb_jzpwd.setOnClickListener(onClick);
		rel_ts.setOnClickListener(onClick);
		
		// 获取用户是否点击了记住密码
		isRememberPwd = CommonMethod_Share.getFrShare(LoginActivity.this,
				"REMEMBER_PWD");

		if (!TextUtils.isEmpty(isRememberPwd)) {
			cb_jzpwd.setChecked(true);
		} else {
			cb_jzpwd.setChecked(false);
		}
	}

	private void initData() {
		String httpnametag = CommonMethod_Share.getFrShare(this, "HTTP_Name_Tag");
		// The tip banner stays visible until the user taps it once, which stores HTTP_Name_Tag in
		// the rel_ts click branch.
		if(TextUtils.isEmpty(httpnametag)){
			rel_ts.setVisibility(View.VISIBLE);
		}else{
			rel_ts.setVisibility(View.GONE);
		}
		
		String httpname = CommonMethod_Share.getFrShare(this, "HTTP_Name");
		// A stored line other than the default keeps its own text and colour; an empty or default
		// value falls back to the default line and writes it back, so the toggle in onClick always
		// finds a known name.
		if (!TextUtils.isEmpty(httpname) && !"移动联通".equals(httpname) ) {
			tv_xlqh.setTextColor(getResources().getColor(R.color.xlqh_swdx));
			tv_xlqh.setText(httpname);
		} else {
			tv_xlqh.setText("移动联通");
			CommonMethod_Share.setToShare(this, "HTTP_Name", "移动联通");
			tv_xlqh.setTextColor(getResources().getColor(R.color.xlqh_ydlt));
		}

		// 设置记住密码的信息 下次自动显示 不用重新输入
		if (cb_jzpwd.isChecked()) {
			CommonMethod_Share.setToShare(this, "REMEMBER_PWD",
					getResources().getString(R.string.remember_pwd));
		} else {
			CommonMethod_Share.setToShare(this, "REMEMBER_PWD", "");
		}

		// 如果上次登陆保存了信息 则下次登陆时自动填充上次登陆信息，否则密码为空
		String userName = CommonMethod_Share.getFrShare(LoginActivity.this,
				"Login_Name");

		String passWord = CommonMethod_Share.getFrShare(LoginActivity.this,
				"Login_Pwd");

		// Uses the flag read in initView, not the current checkbox, to decide whether the saved
		// password is filled in.
		if (!TextUtils.isEmpty(isRememberPwd)) {
			if (!TextUtils.isEmpty(userName)) {
				et_user.setText(userName);
			}

			if (!TextUtils.isEmpty(passWord)) {
				et_pwd.setText(passWord);
			}

		} else {// 用户没有保存信息
			if (!TextUtils.isEmpty(userName)) {
				et_user.setText(userName);
			}

			// 密码每次都为空
			et_pwd.setText("");
		}
	}

	// 登陆的时候检测
	private boolean initYz() {
		// Returns false at the first empty field after showing a toast; if reading a field throws,
		// the exception is logged and the method returns true.
		boolean passed = false;
		try {

			if (CommonClass.getEditText(et_user).equals("")) {
				ShowDialog.showToast(this, "请输入账号");
				return passed;
			}
			if (CommonClass.getEditText(et_pwd).equals("")) {
				ShowDialog.showToast(this, "请输入密码");
				return passed;
			}
		} catch (Exception e) {
			e.printStackTrace();// 打印异常信息到控制台
		}

		passed = true;
		return passed;
	}

	private void initLogin() {
		// The fields are read again here, so the values sent are the same ones the click handler
		// saved just before calling this.
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/Login");
		msgRequest.add("username", CommonClass.getEditText(et_user));
		msgRequest.add("password", CommonClass.getEditText(et_pwd));
		msgRequest.add("NowVersion",
				CommonClass.getNewVersionCode(this.getPackageName(), this));
		msgRequest.add("mobiletype", getResources().getString(R.string.mobiletype));
		startLogin = new StartLogin();
		startLogin.execute(msgRequest);
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the stored line between the two known names; initData then redraws the label
			// text and colour from the stored value.
			if (v == tv_xlqh) {
				if ("移动联通".equals(tv_xlqh.getText().toString())) {
					CommonMethod_Share.setToShare(LoginActivity.this, "HTTP_Name", "省外电信");
				}else if ("省外电信".equals(tv_xlqh.getText().toString())) {
					CommonMethod_Share.setToShare(LoginActivity.this, "HTTP_Name", "移动联通");
				}
				initData();
				
				ShowDialog.showToast(myActivity, "线路切换成功");
			}
			if (v == btn_login) {
				if (initYz()) {
					// The login is sent only when NetWorkStatus returns true.
					if (CommonClass.NetWorkStatus(LoginActivity.this)) {
						// 登陆前将账户保存到共享文件中，密码只在记住密码时保存
						CommonMethod_Share.setToShare(LoginActivity.this,
								"Login_Name", CommonClass.getEditText(et_user));
						// An unchecked box stores an empty password, so the next initData leaves
						// the password field blank.
						CommonMethod_Share.setToShare(LoginActivity.this,
								"Login_Pwd", cb_jzpwd.isChecked() ? CommonClass.getEditText(et_pwd) : "");
						initLogin();
					}
				}

			}
			if (v == tv_wjpwd) {
				setInt(WjPwdActivity.class);
			}
			if (v == cb_jzpwd) {
				// The click has already toggled the box, so isChecked gives the new state.
				if (cb_jzpwd.isChecked()) {
					CommonMethod_Share.setToShare(LoginActivity.this,
							"REMEMBER_PWD",
							getResources().getString(R.string.remember_pwd));
				} else {
					CommonMethod_Share.setToShare(LoginActivity.this,
							"REMEMBER_PWD", "");
				}
			}
			if (v == rel_ts) {
				rel_ts.setVisibility(View.GONE);
				CommonMethod_Share.setToShare(LoginActivity.this,
						"HTTP_Name_Tag", "HTTP_Name_Tag");
			}
		}
	};

	/**
	 * Runs one login: onPreExecute shows the dialog, the request runs on a worker thread, and
	 * onPostExecute handles the reply on the UI thread.
	 */
	class StartLogin extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse msg = null;
			try {
				// Any exception becomes null, which onPostExecute reports as no network or a
				// timeout.
				msg = MyHttpReq.GetReturnMsg(params[0], LoginActivity.this);
			} catch (Exception et) {
				msg = null;
			}
			return msg;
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
				// A null result means the request failed; the network state name decides which
				// alert is shown.
				if (result == null) {
					if (CommonClass.getNetworkStateName(LoginActivity.this)
							.equals("当前无网络")) {
						ShowDialog.showAlert(LoginActivity.this, "当前无网络，请检查网络设置后重试！");
					} else {
						ShowDialog.showAlert(LoginActivity.this, "访问超时，请重试！");
					}
				} else {
					// success is compared as the text "true", and on success message holds the
					// user profile JSON.
					if (result.success.equals("true")) {
						RetailerLoginUserInfo mbean = gson.fromJson(
								result.message, RetailerLoginUserInfo.class);
						// Final copy so the update button's listener can read NewVersionUrl.
						final RetailerLoginUserInfo retailerLoginUserInfo = mbean;
						CommonMethod_Share.setToShare(LoginActivity.this,
								"USER_ID", mbean.ID);
						
						Log.d("mylog", "USER_ID"+":"+mbean.ID);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"ACCOUNT_ID", mbean.AccountID);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"WANGDIAN_ID", mbean.WangDianID);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"PHONE", mbean.Tel);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"SHOP_NAME", mbean.ShopName);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"SHOP_PHOTO", mbean.ShopPhoto);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"USER_NAME", mbean.Name);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"LOCATION_INFO", mbean.LocationInfo);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"MAINPRODUCT", mbean.TheMainProduct);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"COVERAREAS", mbean.CoverAreas);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"ANNUALSALES", mbean.AnnualSales);
						CommonMethod_Share.setToShare(LoginActivity.this,
								"HOMEPAGE_IMGTIME", mbean.IndexPageTopImgChangeTime);
						
						// An empty NewVersionUrl means no update, so the main screen opens
						// directly.
						if ((mbean.NewVersionUrl).equals("")) {
							setInt(MainActivity.class);
						} else {
							final ZdyInfoExitDialog md = new ZdyInfoExitDialog(
									LoginActivity.this);
							md.setTitle("更新提示");
							md.setMessage("更新说明：" + mbean.NewVersionInfo);
							md.setPositiveButton("更新", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									md.dismiss();
									dt = new DownLoadTask();
									dt.execute(retailerLoginUserInfo.NewVersionUrl);
								}
							});
							// Only update level "0" gets the skip button that opens the main
							// screen; any other level leaves only the update button.
							if ("0".equals(mbean.NewVersionUpdateLeve)) {
								md.setNegativeButton("不更新", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										md.dismiss();
										Intent intent = new Intent(LoginActivity.this,
												MainActivity.class);
										startActivity(intent);
									}
								});
							}
							md.show();
						}
					} else {
						// A timeout message shows the line-switch tip again so the user can change
						// line; other failures show the server message as it is.
						if(result.message.contains("访问网络超时")){
							rel_ts.setVisibility(View.VISIBLE);
							ShowDialog.showAlert(LoginActivity.this, "请点击右下方切换网络");
						}else{
							ShowDialog.showAlert(LoginActivity.this, result.message);
						}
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
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// Cancelling the loading dialog cancels the login task; AsyncTask
								// then calls onCancelled instead of onPostExecute.
								startLogin.cancel(true);
							}
						});
				progressDialog.setMsg("正在登录...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Downloads the update APK to a fixed file name in the APK folder and reports percent progress
	 * to the download dialog.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... param) {
			File file = null;
			OutputStream os = null;
			HttpURLConnection con = null;
			InputStream is = null;
			try {
				String url = param[0];
				String pathname = CommonClass.getApkPath() + File.separator
						+ "青禾营销支持系统.apk";
				file = new File(pathname);
				// Deletes an earlier download, so the new file starts empty.
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				file.createNewFile();
				URL urls = new URL(url);
				con = (HttpURLConnection) urls.openConnection();
				is = con.getInputStream();
				// getContentLength returns -1 when the server gives no length, so progress is only
				// published when max is positive.
				long max = 1;
				try {
					max = con.getContentLength();
				} catch (Exception e) {
					e.printStackTrace();
				}
				os = new FileOutputStream(file);
				int len = -1;
				int index = 0;
				byte[] b = new byte[1024 * 4];
				while ((len = is.read(b)) != -1) {
					os.write(b, 0, len);
					index += len;
					try {
						// Example: 40960 of 163840 bytes gives 0.25 × 100 = 25 percent.
						int percent = (int) (((float) index / max) * 100);
						if (max > 0) {
							publishProgress(percent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each close has its own try block, so a failure in one does not skip the other
				// close or the disconnect.
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (con != null) {
					con.disconnect();
				}
			}
			// The file is returned even when the copy stopped part way, so onPostExecute checks
			// its length and signatures before installing.
			return file;
		}

		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			try {
				downLoadingDialog.setTv("正在下载...\t\t" + values[0] + "%");
				downLoadingDialog.setProValue(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPreExecute() {
			try {
				super.onPreExecute();
				downLoadingDialog = new DownLoadingDialog(LoginActivity.this,
						"正在下载...\t\t" + 0 + "%");
				downLoadingDialog.setCancelable(true);
				downLoadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								try {
									// Cancelling the download dialog, for example with the back
									// key, cancels the task held in dt.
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

		protected void onPostExecute(File result) {
			try {
				downLoadingDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(LoginActivity.this, "访问超时！请重试！");
				} else if (result.length() == 0 || !isSignedLikeThisApp(result)) {
					ShowDialog.showAlert(LoginActivity.this, "安装文件下载失败，请重试！");
				} else {
					// Passes the file to the package installer as a file Uri;
					// FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(result),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	DownLoadingDialog downLoadingDialog;
	DownLoadTask dt;

	/**
	 * Returns true only when the archive parses, has this app's package name and non-empty
	 * signatures, and its signature array equals the installed one element by element in order;
	 * any exception gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back opens the exit prompt instead of closing the screen; other keys get the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ShowDialog.showExit(this);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
