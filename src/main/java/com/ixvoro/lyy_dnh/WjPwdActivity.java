/*
 * Forgot-password screen that logs the user in with an SMS code. The get-code button sends the
 * phone number to SendCheckCode through GetYzm and, on success, starts a CountDownButtonHelper on
 * that button. The login button sends the phone, code, app version and mobile type to LoginBySms
 * through YzmLogin. A successful login stores the returned account fields through
 * CommonMethod_Share. It then either opens XgmmActivity or, when the reply carries a version URL,
 * offers an update that DownLoadTask downloads and passes to an ACTION_VIEW intent. The tasks
 * share the activity's dialog and task fields.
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
import android.widget.TextView;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.RetailerLoginUserInfo;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.CountDownButtonHelper;
import com.ixvoro.lyy_dnh.util.DownLoadingDialog;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MyAlertDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 忘记密码
 */
public class WjPwdActivity extends BaseActivity {

    private TextView title;//标题控件
    private TextView tv_right;//标题右侧控件
    private EditText et_phone, et_yzm;
    private Button btn_getyzm, btn_login;
    /**
     * yzmLogin and getYzm hold the most recently started task, so the progress dialog's cancel
     * listener can cancel it.
     */
    YzmLogin yzmLogin;
    /**
     * One LoadingDialog is reused by both GetYzm and YzmLogin; each task's onPreExecute replaces
     * its cancel listener and message.
     */
    private LoadingDialog progressDialog;
    GetYzm getYzm;
    Gson gson;
    /**
     * downLoadingDialog is rebuilt in each DownLoadTask.onPreExecute, and dt holds the running
     * download for that dialog's cancel listener.
     */
    DownLoadingDialog downLoadingDialog;
    DownLoadTask dt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wj_pwd);
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        title.setText("忘记密码");
        title.setTextColor(getResources().getColor(R.color.shen_color));
        tv_right.setVisibility(View.GONE);
        initVariable();
        initView();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(WjPwdActivity.this);
    }

    private void initView() {
        et_phone = getEt(R.id.et_wjpwd_phone);
        et_yzm = getEt(R.id.et_wjpwd_yzm);
        btn_getyzm = getBtn(R.id.btn_wjpwd_getyzm);
        btn_login = getBtn(R.id.btn_wjpwd_login);

        btn_getyzm.setOnClickListener(onClick);
        btn_login.setOnClickListener(onClick);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two buttons are checked separately; the login branch checks only the code field,
            // and initYzmLogin sends whatever phone text is present.
            if (v == btn_getyzm) {
                if (!TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
                    initGetYzm();
                } else {
                    ShowDialog.showToast(WjPwdActivity.this, "请输入手机号！");
                }
            }

            if (v == btn_login) {
                if (!TextUtils.isEmpty(CommonClass.getEditText(et_yzm))) {
                    initYzmLogin();
                } else {
                    ShowDialog.showToast(WjPwdActivity.this, "请输入验证码！");
                }
            }
        }
    };

    protected void initGetYzm() {
        // This request carries only the phone number, under UserName.
        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SendCheckCode");
        msgRequest.add("UserName", CommonClass.getEditText(et_phone));
        getYzm = new GetYzm();
        // getYzm is assigned before execute because the cancel listener set in onPreExecute
        // cancels whatever task this field holds.
        getYzm.execute(msgRequest);
    }

    protected void initYzmLogin() {
        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/LoginBySms");
        msgRequest.add("UserName", CommonClass.getEditText(et_phone));
        msgRequest.add("SmsCheckCode", CommonClass.getEditText(et_yzm));
        // NowVersion comes from CommonClass.getNewVersionCode for this package; the reply's
        // NewVersionUrl then decides whether an update prompt appears.
        msgRequest.add("NowVersion", CommonClass.getNewVersionCode(this.getPackageName(), WjPwdActivity.this));
        msgRequest.add("mobiletype", this.getResources().getString(R.string.mobiletype));
        yzmLogin = new YzmLogin();
        yzmLogin.execute(msgRequest);
    }

    /**
     * Runs the code request off the main thread: onPreExecute shows the shared dialog,
     * doInBackground returns the response or null, and onPostExecute turns that into a countdown,
     * a toast or an alert.
     */
    class GetYzm extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse resMessage = null;
            // Any exception from the request is swallowed and leaves resMessage null, which
            // onPostExecute reports as a timeout.
            try {
                resMessage = MyHttpReq.GetReturnMsg(params[0], WjPwdActivity.this);
            } catch (Exception e) {

            }
            return resMessage;
        }

        /**
         * When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
         * countdown or message follows after the user backs out of the dialog.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed first so it closes on every branch, including a null
                // result.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(WjPwdActivity.this, "访问超时，请重试！");
                } else {
                    // success is compared as the text "true"; any other value shows the server's
                    // message as a toast.
                    if (result.success.equals("true")) {
                        // The helper drives btn_getyzm; when it finishes, the listener re-enables
                        // the button and sets a green background.
                        CountDownButtonHelper countDownHelper = new CountDownButtonHelper(btn_getyzm, "重新获取验证码", 60, 1);
                        countDownHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                            @Override
                            public void finish() {
                                btn_getyzm.setEnabled(true);
                                btn_getyzm.setBackgroundColor(getResources().getColor(R.color.green));
                            }
                        });
                        countDownHelper.start();
                    } else {
                        ShowDialog.showToast(WjPwdActivity.this, result.message);
                    }
                }
            } catch (Exception e) {
                // Exceptions in this handler are only printed, so the screen stays as it was once
                // the dialog closed.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The listener is replaced on every run, so cancelling the shared dialog cancels
                // this task rather than an earlier one.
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

    /**
     * Same pattern as GetYzm for LoginBySms, with a success path that saves the account and picks
     * the next screen.
     */
    class YzmLogin extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            // As in GetYzm, a failed request yields null and, in onPostExecute, the timeout alert.
            MessageResponse resMessage = null;
            try {
                resMessage = MyHttpReq.GetReturnMsg(params[0], WjPwdActivity.this);
            } catch (Exception e) {

            }
            return resMessage;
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
                    ShowDialog.showAlert(WjPwdActivity.this, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // message holds the user info as JSON; a parse failure throws into the
                        // catch below before any value is stored.
                        final RetailerLoginUserInfo retailerLoginUserInfo = gson.fromJson(result.message, RetailerLoginUserInfo.class);
                        // Login_Name takes the typed phone text, while every other key below
                        // copies a field of the parsed user info.
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "Login_Name", CommonClass.getEditText(et_phone));
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "USER_ID", retailerLoginUserInfo.ID);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "ACCOUNT_ID", retailerLoginUserInfo.AccountID);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "WANGDIAN_ID", retailerLoginUserInfo.WangDianID);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "PHONE", retailerLoginUserInfo.Tel);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "SHOP_NAME", retailerLoginUserInfo.ShopName);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "SHOP_PHOTO", retailerLoginUserInfo.ShopPhoto);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "USER_NAME", retailerLoginUserInfo.Name);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "LOCATION_INFO", retailerLoginUserInfo.LocationInfo);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "MAINPRODUCT", retailerLoginUserInfo.TheMainProduct);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "COVERAREAS", retailerLoginUserInfo.CoverAreas);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "ANNUALSALES", retailerLoginUserInfo.AnnualSales);
                        CommonMethod_Share.setToShare(WjPwdActivity.this, "HOMEPAGE_IMGTIME", retailerLoginUserInfo.IndexPageTopImgChangeTime);
                        // An empty NewVersionUrl skips the update step and opens XgmmActivity with
                        // flag "设置密码" and the entered code as the yzm extra.
                        if (retailerLoginUserInfo.NewVersionUrl.equals("")) {
                            Intent it = new Intent(WjPwdActivity.this, XgmmActivity.class);
                            it.putExtra("flag", "设置密码");
                            it.putExtra("yzm", CommonClass.getEditText(et_yzm));
                            startActivity(it);
                        } else {
                            // Otherwise a prompt shows NewVersionInfo: choosing update downloads
                            // the URL, and declining calls setInt with MainActivity, so
                            // XgmmActivity is not opened on this path.
                            final MyAlertDialog md = new MyAlertDialog(WjPwdActivity.this);
                            md.setTitle("更新提示");
                            md.setMessage("更新说明：" + retailerLoginUserInfo.NewVersionInfo);
                            md.setPositiveButton("更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    md.dismiss();
                                    // dt is set before execute because the download dialog's
                                    // cancel listener cancels through this field.
                                    dt = new DownLoadTask();
                                    dt.execute(retailerLoginUserInfo.NewVersionUrl);
                                }
                            });
                            md.setNegativeButton("不更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    md.dismiss();
                                    setInt(MainActivity.class);
                                }
                            });
                            md.show();
                        }
                    } else {
                        ShowDialog.showToast(WjPwdActivity.this, result.message);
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
                        yzmLogin.cancel(true);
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
     * Downloads the update APK to a fixed path, publishes percentages to downLoadingDialog and
     * launches an ACTION_VIEW intent on a non-empty file.
     */
    class DownLoadTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            File file = null;
            OutputStream output = null;
            HttpURLConnection urlConn = null;
            InputStream input = null;
            try {
                // The target path is fixed, so each download replaces the previous file: an
                // existing file is deleted and a new empty one is created before connecting.
                String fileResult = CommonClass.getApkPath() + File.separator + "示例应用.apk";
                file = new File(fileResult);

                if (file.exists() && file.isFile()) {//判断所传路径名是否为文件的存在 及是否为文件
                    file.delete();//删除路径名所对应的文件
                }
                file.createNewFile();//如果没有，就自动创建一个
                URL mURL = new URL(url);
                urlConn = (HttpURLConnection) mURL.openConnection();
                input = urlConn.getInputStream();
                // fileSize stays 1 if getContentLength throws; HttpURLConnection reports -1 when
                // the length is unknown, and the fileSize > 0 check below then holds back progress
                // updates.
                long fileSize = 1;
                try {
                    fileSize = urlConn.getContentLength();
                } catch (Exception e0) {
                    e0.printStackTrace();
                }
                output = new FileOutputStream(file);
                int count = 0;
                byte data[] = new byte[4 * 1024];
                int len;
                while ((len = input.read(data)) != -1) {
                    output.write(data, 0, len);
                    count += len;
                    // The float cast avoids integer division: with 2,000,000 bytes expected and
                    // 500,000 read, 500000 / 2000000f * 100 gives 25.
                    int value = (int) ((count / (float) fileSize) * 100);
                    try {
                        if (fileSize > 0) {
                            publishProgress(value);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                output.flush();
            } catch (Exception e1) {
                e1.printStackTrace();
                // Any failure from file creation through reading nulls the result, which
                // onPostExecute shows as the timeout alert even if some bytes were already
                // written.
                file = null;
            } finally {
                // Each close has its own try, so a stream left null by an early failure, or a
                // failing close, does not stop the other cleanup steps.
                try {
                    output.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    input.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            try {
                // dismiss runs first so the download dialog closes on every outcome.
                downLoadingDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(WjPwdActivity.this, "访问超时！请重试！");
                } else {
                    // A zero-length file means no bytes were written, so no install intent is
                    // sent.
                    if (result.length() == 0) {
                        ShowDialog.showAlert(WjPwdActivity.this, "安装文件下载失败，请重试！");
                    } else {
                        Intent intent = new Intent();
                        // NEW_TASK is added and the file URI is given the APK MIME type, so
                        // ACTION_VIEW treats it as a package archive.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                        startActivity(intent);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // values[0] is the 0 to 100 percentage from doInBackground; it updates both the
                // label text and setProValue.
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
                // A new dialog is built for each download and starts at 0%.
                downLoadingDialog = new DownLoadingDialog(WjPwdActivity.this, "正在下载...\t\t0%");
                // Back can cancel the dialog, which cancels dt, and AsyncTask then skips
                // onPostExecute so no install intent is sent; a touch outside does not cancel it.
                downLoadingDialog.setCancelable(true);
                downLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
