/*
 * Lets the user enter a new farmer record, warns when the typed phone matches a locally cached
 * record, and submits the record to the AddFarmer web method. On start, dbDnhdaList is filled from
 * the database, and the phone watcher searches it. After a successful add, choosing to keep adding
 * starts a chain. SyncFarmerList merges changes since LASTUPDATETIME into the list, then
 * initCheckSyncData sends an MD5 of the sorted ID/hash pairs. CheckSyncData may then replace the
 * list before saving it to the database. All three tasks share one progress dialog.
 */
package com.ixvoro.lyy_dnh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.FarmerSyncCheck;
import com.ixvoro.lyy_dnh.message.FarmerSyncData;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MD5Util;
import com.ixvoro.lyy_dnh.util.MyAlertDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.util.ZdyInfoExitDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AddDnhdaActivity  extends BaseActivity{
    private TextView title,tv_right;
    private Button btn_sure;
    private EditText et_phone,et_name,et_cz,et_ms,et_remark;
    private LinearLayout ll_txl;
    /**
     * One loading dialog reused by all three tasks; each task's onPreExecute rebinds the cancel
     * listener to itself, so cancelling the dialog cancels whichever task started last.
     */
    private LoadingDialog progressDialog;

    AddDnh addDnh;
    Gson gson;
    SyncFarmerList syncFarmerList;
    CheckSyncData checkSyncData;
    /**
     * In-memory farmer records: loaded by initData, scanned by the phone watcher, merged by
     * SyncFarmerList, possibly replaced by CheckSyncData and then saved to the database.
     */
    private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<>();
    private List<FarmerSyncCheck> dnhSyncList = new ArrayList<>();
    private String remark = "";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dnhda);
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        title.setText("新增农户");
        title.setTextColor(getResources().getColor(R.color.shen_color));
        tv_right.setVisibility(View.GONE);

        // initVariable must come first because every task uses gson and progressDialog; initData
        // then fills the list the phone watcher checks.
        initVariable();
        initView();
        initData();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        btn_sure = getBtn(R.id.btn_add_sure);
        et_phone = getEt(R.id.et_add_phone);
        et_name = getEt(R.id.et_add_name);
        et_cz = getEt(R.id.et_add_cz);
        et_ms = getEt(R.id.et_add_ms);
        ll_txl = getLine(R.id.ll_add_dnhda_txl);
        et_remark = getEt(R.id.et_add_remark);

        // Prefills the village with the value stored under DNHCZ after the last successful add.
        et_cz.setText(CommonMethod_Share.getFrShare(this,"DNHCZ"));
        btn_sure.setOnClickListener(onClick);
        ll_txl.setOnClickListener(onClick);
        // Any touch wipes the prefilled village and shows the hint; returning false leaves the
        // event unconsumed, so the field still takes focus and places the cursor.
        et_cz.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v,MotionEvent event){
                et_cz.setText("");
                et_cz.setHint("村庄");
                return false;
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit, but a record matches only when the whole input equals its
                // Mobile exactly; if several cached records share the number, one dialog is shown
                // per match.
                if(!TextUtils.isEmpty(CommonClass.getEditText(et_phone))){
                    for(int i=0;i<dbDnhdaList.size();i++){
                        if(CommonClass.getEditText(et_phone).equals(dbDnhdaList.get(i).Mobile)){
                            //显示已经存在手机号的农户点击修改
                            String hyName = dbDnhdaList.get(i).RealName;
                            String hyPhone = dbDnhdaList.get(i).Mobile;
                            String hyCz = dbDnhdaList.get(i).Village;
                            int hyMs = dbDnhdaList.get(i).Mu;
                            String hyID = dbDnhdaList.get(i).FarmerID;
                            String hyRemark = dbDnhdaList.get(i).Remark;
                            // Offers two ways out: edit the existing farmer in XgDnhActivity with
                            // its fields passed as extras, or clear the phone field and continue.
                            final ZdyInfoExitDialog md = new ZdyInfoExitDialog(AddDnhdaActivity.this);
                            md.setMessage("该农户档案已存在！\n手机号："+dbDnhdaList.get(i).Mobile+"\n姓名："+dbDnhdaList.get(i).RealName+"\n村庄："+dbDnhdaList.get(i).Village+"\n亩数："+dbDnhdaList.get(i).Mu+"亩");
                            md.setPositiveButton("修改",new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(AddDnhdaActivity.this, XgDnhActivity.class);
                                    intent.putExtra("hyName",hyName);
                                    intent.putExtra("hyPhone",hyPhone);
                                    intent.putExtra("hyCz",hyCz);
                                    intent.putExtra("hyMs",hyMs);
                                    intent.putExtra("hyID",hyID);
                                    intent.putExtra("remark",hyRemark);
                                    // Request code 1001 comes back to onActivityResult, which
                                    // clears the phone and resyncs the list on RESULT_OK.
                                    startActivityForResult(intent,1001);
                                    md.dismiss();
                                }
                            });
                            md.setNegativeButton("确定",new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clearing fires onTextChanged again, but the empty-text check
                                    // stops the scan.
                                    et_phone.setText("");
                                    md.dismiss();
                                }
                            });
                            md.show();
                        }
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void afterTextChanged(Editable s) {

            }
        });
    }



    /**
     * Reads every row of Dnh_DBtable and parses the JSON stored in the column named by
     * Dnh_DBtabname[2] into a FarmerSyncInfo; clearing first keeps a repeat call from duplicating
     * entries.
     */
    private void initData() {
        dbDnhdaList.clear();
        DBTableUtil dbTableUtil = new DBTableUtil(this);
        List<Map<String ,String>> mapList = dbTableUtil.find("Dnh_DBtable",DBHelper.Dnh_DBtabname,null,null);
        for(int i = 0;i < mapList.size();i++){
            String dnhdaData = mapList.get(i).get(DBHelper.Dnh_DBtabname[2]);
            FarmerSyncInfo farmerSyncInfo = GsonUtil.GsonToBean(dnhdaData,FarmerSyncInfo.class);
            dbDnhdaList.add(farmerSyncInfo);
        }
    }


    // 点击监听
    View.OnClickListener onClick = new View.OnClickListener() {
        // The contacts row opens TxlActivity with request code 1002; the submit button validates
        // the fields in order, and the first failing check shows a toast and sends nothing.
        public void onClick(View v) {
            if(v == ll_txl){
                Intent intent = new Intent(AddDnhdaActivity.this, TxlActivity.class);
                startActivityForResult(intent,1002);
            }
            if(v == btn_sure){
                if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
                    ShowDialog.showToast(AddDnhdaActivity.this, "请输入手机号！");
                } else if (!CommonClass.isMobileNO(CommonClass.getEditText(et_phone))) {
                    ShowDialog.showToast(AddDnhdaActivity.this, "请输入正确格式的手机号！");
                } else if (TextUtils.isEmpty(CommonClass.getEditText(et_name))){
                    ShowDialog.showToast(AddDnhdaActivity.this, "请输入姓名！");
                }else if (TextUtils.isEmpty(CommonClass.getEditText(et_cz))){
                    ShowDialog.showToast(AddDnhdaActivity.this, "请输入村庄！");
                }else if (TextUtils.isEmpty(CommonClass.getEditText(et_ms))){
                    ShowDialog.showToast(AddDnhdaActivity.this, "请输入亩数！");
                }
                else if (Integer.parseInt(CommonClass.getEditText(et_ms)) > 10000){
                    final AlertDialog dialog = new AlertDialog.Builder(AddDnhdaActivity.this)
                            .setMessage("请核对新增农户的亩数")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Confirming keeps the entered acreage and submits it
                                    // unchanged.
                                    initAdd();
                                }
                            }).setPositiveButton("亩数错误", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declaring the acreage wrong clears the field and sends
                                    // nothing, so the user must press submit again.
                                    et_ms.setText("");
                                    et_ms.setHint("种地亩数");
                                }
                            }).create();

                    dialog.show();
                }
                else {
                    initAdd();
                }
            }
        }
    };


    /**
     * Builds the AddFarmer request from the form and stored login values, then runs it on AddDnh;
     * RetailerID and UserID both come from USER_ID.
     */
    protected void initAdd() {
        MessageRequest msgRequest = new MessageRequest(
                "FarmerRecords/Farmer.asmx/AddFarmer");
        msgRequest.add("AppType", "YX");
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this,"USER_ID"));
        msgRequest.add("AccountID", CommonMethod_Share.getFrShare(this,"ACCOUNT_ID"));
        msgRequest.add("UserID",CommonMethod_Share.getFrShare(this,"USER_ID"));
        msgRequest.add("FarmerMobile", CommonClass.getEditText(et_phone));
        msgRequest.add("FarmerRealName", CommonClass.getEditText(et_name));
        msgRequest.add("FarmerVillage", CommonClass.getEditText(et_cz));
        // An empty acreage is sent as "0"; the submit path rejects empty acreage before reaching
        // here.
        if(!TextUtils.isEmpty(CommonClass.getEditText(et_ms))){
            msgRequest.add("FarmerMu", CommonClass.getEditText(et_ms));
        }else {
            msgRequest.add("FarmerMu", String.valueOf(0));
        }

        remark = CommonClass.getEditText(et_remark);
        msgRequest.add("Remark", remark);
        addDnh  = new AddDnh();
        addDnh.execute(msgRequest);
    }

    /**
     * 根据时间查询农户档案列表
     */
    private void initSyncByTime() {
        // Asks only for records changed since the stored LASTUPDATETIME; SyncFarmerList handles
        // the reply and continues the chain to the hash check.
        String lastUpdateTime = CommonMethod_Share.getFrShare(this,"LASTUPDATETIME");
        MessageRequest msgRequest = new MessageRequest(
                "FarmerRecords/Farmer.asmx/SyncFarmerByTime");
        msgRequest.add("ClientLastUpdateTime", lastUpdateTime);
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this,"USER_ID"));
        msgRequest.add("AppType", "YX");
        msgRequest.add("UserId",CommonMethod_Share.getFrShare(this,"USER_ID"));
        syncFarmerList = new SyncFarmerList();
        syncFarmerList.execute(msgRequest);
    }

    /**
     * 检测列表是否修改
     * @param lstFarmerSyncInfo 发起请求的列表
     */
    private void initCheckSyncData(List<FarmerSyncInfo> lstFarmerSyncInfo) {
        /**先根据FarmerID 进行排序*/
        Collections.sort(lstFarmerSyncInfo, new Comparator<FarmerSyncInfo>(){
            // Sorting makes the digest independent of list order and reorders the caller's list in
            // place; String comparison is lexicographic, so FarmerID "10" sorts before "9".
            public int compare(FarmerSyncInfo o1, FarmerSyncInfo o2) {
                return o1.FarmerID.compareTo(o2.FarmerID);
            }
        });
        /**生成FarmerSyncCheck列表*/
        List<FarmerSyncCheck> dnhSyncList = new ArrayList<>();
        // Only FarmerID and HashCode of each record go into the check list, so the digest changes
        // whenever any record's hash, an ID, or the record count changes.
        for(int i = 0;i < lstFarmerSyncInfo.size();i++){
            FarmerSyncCheck farmerSyncCheck = new FarmerSyncCheck();
            farmerSyncCheck.FarmerID = lstFarmerSyncInfo.get(i).FarmerID;
            farmerSyncCheck.HashCode = lstFarmerSyncInfo.get(i).HashCode;
            dnhSyncList.add(farmerSyncCheck);
        }
        /**将所有的参数转换成json，计算md5*/
        String md5 = MD5Util.MD5(GsonUtil.GsonString(dnhSyncList));
        /**请求数据*/
        MessageRequest msgRequest = new MessageRequest(
                "FarmerRecords/Farmer.asmx/SyncFarmerCheckHashCode");
        // Only the digest of the JSON pairs is sent, not the records themselves.
        msgRequest.add("HashCode", md5);
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this,"USER_ID"));
        msgRequest.add("AppType", "YX");
        msgRequest.add("UserId",CommonMethod_Share.getFrShare(this,"USER_ID"));
        checkSyncData = new CheckSyncData();
        checkSyncData.execute(msgRequest);


    }


    /**
     * Results other than RESULT_OK are ignored, leaving the form as it was.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == 1001){
                //修改已经存在的农户档案
                et_phone.setText("");
                initSyncByTime();
            }
            if(requestCode == 1002){
                // The picked contact fills name and phone; setting the phone runs the duplicate
                // check against the cached records.
                et_name.setText(data.getStringExtra("name"));
                et_phone.setText(data.getStringExtra("number"));
            }

        }
    }







    class AddDnh extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                // Any exception is swallowed and null is returned, which onPostExecute reports as
                // a timeout alert.
                response = MyHttpReq.GetReturnMsg(params[0], AddDnhdaActivity.this);
            } catch (Exception e) {
            }
            return response;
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
                if (result == null) {
                    ShowDialog.showAlert(AddDnhdaActivity.this,"访问超时，请重试！");
                } else {
                    // success is compared as the string "true"; on failure the server's message is
                    // shown as a toast.
                    if (result.success.equals("true")) {
                        // Remembers this village so the next new farmer, or the next "continue
                        // adding", starts with it.
                        CommonMethod_Share.setToShare(AddDnhdaActivity.this,"DNHCZ",CommonClass.getEditText(et_cz));
                        final Intent serviceIntent =new Intent(AddDnhdaActivity.this,AADNHService.class);
                        startService(serviceIntent);
                        // The result is set before the dialog, so the caller sees RESULT_OK
                        // whichever button is pressed.
                        setResult(RESULT_OK);
                        final MyAlertDialog md = new MyAlertDialog(AddDnhdaActivity.this);
                        md.setMessage("添加成功");
                        md.setPositiveButton("完成", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                goback(null);
                            }
                        });
                        md.setNegativeButton("继续添加", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                md.dismiss();
                                // Resets the form for another entry, restoring the saved village
                                // rather than leaving it blank.
                                et_phone.setText("");
                                et_name.setText("");
                                et_cz.setText(CommonMethod_Share.getFrShare(AddDnhdaActivity.this,"DNHCZ"));
                                et_ms.setText("");
                                et_remark.setText("");
                                // Refreshes dbDnhdaList from the server so later duplicate checks
                                // see records changed since the last sync.
                                initSyncByTime();
                            }
                        });
                        md.show();


                    } else{
                        ShowDialog.showToast(AddDnhdaActivity.this, result.message);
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
                        // Cancelling the shared dialog cancels this task; cancel(true) may
                        // interrupt the request thread.
                        addDnh.cancel(true);
                    }
                });
                progressDialog.setMsg("正在添加...");
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据时间同步
     */
    class SyncFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                response = MyHttpReq.GetReturnMsg(params[0], AddDnhdaActivity.this);
            } catch (Exception e) {
            }
            return response;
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
                if (result == null) {
                    ShowDialog.showAlert(AddDnhdaActivity.this,"访问超时，请重试！");
                } else {
                    // On success the hash check runs even when no records changed, so every sync
                    // ends with a digest request and a database save.
                    if (result.success.equals("true")) {
                        // The server's message field carries the JSON of a FarmerSyncData holding
                        // the changed records and a new timestamp.
                        FarmerSyncData farmerSyncData = gson.fromJson(result.message,FarmerSyncData.class);
                        if(farmerSyncData.lstFarmerSyncInfo.size() != 0){
                            // LASTUPDATETIME advances only when some records came back, so an
                            // empty reply keeps the old time for the next request.
                            CommonMethod_Share.setToShare(AddDnhdaActivity.this,"LASTUPDATETIME",farmerSyncData.LastUpdateTime);
                            // Each incoming record overwrites the element with its FarmerID, or
                            // is appended when there is none.
                            for(int i = 0;i < farmerSyncData.lstFarmerSyncInfo.size();i++){
                                FarmerSyncInfo farmerSyncInfo = farmerSyncData.lstFarmerSyncInfo.get(i);
                                int index = dbDnhdaList.indexOf(farmerSyncInfo);
                                if(index == -1){
                                    dbDnhdaList.add(farmerSyncInfo);
                                }else{
                                    dbDnhdaList.set(index,farmerSyncInfo);
                                }
                            }
                        }
                        //校验同步后的列表
                        initCheckSyncData(dbDnhdaList);

                    } else{
                        ShowDialog.showToast(AddDnhdaActivity.this, result.message);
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
                        // Cancelling the shared dialog cancels this sync task, which also stops
                        // the chain before the hash check.
                        syncFarmerList.cancel(true);
                    }
                });
                progressDialog.setMsg("正在同步列表...");
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 校验列表哈希并存入数据库
     */
    class CheckSyncData extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                response = MyHttpReq.GetReturnMsg(params[0], AddDnhdaActivity.this);
            } catch (Exception e) {
            }
            return response;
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
                if (result == null) {
                    ShowDialog.showAlert(myActivity,"访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        FarmerSyncData farmerSyncDataFuben = gson.fromJson(result.message, FarmerSyncData.class);
                        // A non-empty returned list replaces the whole local list and advances
                        // LASTUPDATETIME; an empty one keeps the merged list, and in both cases
                        // the list is then written to the database.
                        if (farmerSyncDataFuben.lstFarmerSyncInfo.size() != 0) {
                            CommonMethod_Share.setToShare(myActivity, "LASTUPDATETIME", gson.fromJson(result.message, FarmerSyncData.class).LastUpdateTime);
                            dbDnhdaList.clear();
                            dbDnhdaList.addAll(farmerSyncDataFuben.lstFarmerSyncInfo);
                        }
                        // 存入数据库
                        CommonClass.SaveDnh(AddDnhdaActivity.this,dbDnhdaList,null);

                    } else{
                        ShowDialog.showToast(myActivity, result.message);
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
                        // Cancelling the shared dialog here skips the final database save.
                        checkSyncData.cancel(true);
                    }
                });
                progressDialog.setMsg("正在检测同步列表...");
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
