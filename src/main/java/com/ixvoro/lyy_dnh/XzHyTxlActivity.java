/*
 * Lets the user pick farmers for a group message from a locally cached farmer list. On create,
 * records stored as JSON in a database table are loaded into dbDnhdaList. If the table is empty, a
 * time-based sync request fetches farmers and merges them in. A second request then sends an MD5
 * of the sorted FarmerID/HashCode pairs, and the server either confirms the list or returns a
 * replacement, which is saved and shown. The adapter reports selection changes into xzlixt, the
 * title-bar label toggles select-all, a background task filters by search text, and confirm copies
 * the selection into Appli_Child.Appli_xzlixt and returns RESULT_OK.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.adapter.ListViewAllSelectAdapter;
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
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 功能：大农户通讯录
 */
public class XzHyTxlActivity extends BaseActivity {

    private TextView title;
    /**
     * Title-bar right label whose text, either 全选 or 取消全选, is the state the click handler reads to
     * decide whether to select or clear everything.
     */
    private TextView tv_right;
    private ListView rslv;//纳入ListView
    private Button btn_sure;
    private Button btn_search;

    private EditText et_content;//搜索框
    /**
     * Shows the selected count; hidden whenever nothing is selected.
     */
    private TextView tv_yxzrs;
    /**
     * Shared by all three tasks; each task's onPreExecute installs its own cancel listener, so
     * cancelling the dialog cancels whichever task showed it last.
     */
    private LoadingDialog progressDialog;
    private ListViewAllSelectAdapter listViewAllSelectAdapter;
    private View wnr;//无内容布局
    Gson gson;
    /**
     * Master list: filled from the table, merged or replaced by the sync tasks, and the source
     * every search filters.
     */
    private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<FarmerSyncInfo>();//数据库读取的数据集合
    /**
     * Mirror of the adapter's selection, replaced wholesale on each onData callback; the confirm
     * button reads only this list.
     */
    private List<FarmerSyncInfo> xzlixt = new ArrayList<FarmerSyncInfo>();//已选择的农户列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xz_txl);
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        title.setText("群发人员名单");
        tv_right.setText("全选");
        tv_right.setOnClickListener(onClick);
        // Order matters: gson and progressDialog must exist before any task runs, and initGetTxl
        // uses the adapter created in initView.
        initVariable();//初始化方法变量
        initView();//初始化页面控件
        initGetTxl();//初始化获取大农户档案方法
    }

    /**
     * 初始化方法变量
     */
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        rslv = getListview(R.id.lv_xztxl_dnh);//纳入ListView
        btn_sure = getBtn(R.id.btn_xztxl_sure);//确定
        btn_search = getBtn(R.id.btn_xztxl_search);
        et_content = getEt(R.id.et_xztxl_search);//搜索框
        tv_yxzrs = getTe(R.id.tv_xztxl_yxz);//已选择的人数
        wnr = getVi(R.id.inc_wnr);//无内容
        rslv.setEmptyView(wnr);
        listViewAllSelectAdapter = new ListViewAllSelectAdapter(this);
        listViewAllSelectAdapter.setOnXZClickListener(new ListViewAllSelectAdapter.onXZClickListener() {
            @Override
            public void onData(List<FarmerSyncInfo> list) {
                // Clearing first makes the callback list replace the old selection rather than
                // append to it.
                xzlixt.clear();
                xzlixt.addAll(list);
                // Compares total rows with selected rows, e.g. 5 rows and 5 selected gives 取消全选;
                // with 0 rows and 0 selected the sizes also match.
                if (listViewAllSelectAdapter.getList().size() == list.size()) {
                    tv_right.setText("取消全选");
                } else {
                    tv_right.setText("全选");
                    tv_yxzrs.setVisibility(View.GONE);
                }
                // Runs after the branch above, so with 2 of 5 selected the label reads 全选 while
                // "已选择2人" stays visible despite the GONE set earlier.
                if (list.size() > 0) {
                    tv_yxzrs.setText("已选择" + xzlixt.size() + "人");
                    tv_yxzrs.setVisibility(View.VISIBLE);
                } else
                    tv_yxzrs.setVisibility(View.GONE);

            }
        });
        rslv.setAdapter(listViewAllSelectAdapter);
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on a row toggles that row's checkbox.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                checkBox.toggle();
            }
        });
        btn_search.setOnClickListener(onClick);
        btn_sure.setOnClickListener(onClick);
    }

    /**
     * 初始化获取大农户档案方法
     */
    private void initGetTxl() {
        dbDnhdaList.clear();
        // Null selection arguments read every row; column index 2 of Dnh_DBtabname holds one
        // FarmerSyncInfo serialized as JSON.
        List<Map<String, String>> mapList = new DBTableUtil(this).find("Dnh_DBtable", DBHelper.Dnh_DBtabname, null, null);
        for (int i = 0; i < mapList.size(); i++) {
            String dnhdaData = mapList.get(i).get(DBHelper.Dnh_DBtabname[2]);
            FarmerSyncInfo farmerSyncInfo = GsonUtil.GsonToBean(dnhdaData, FarmerSyncInfo.class);
            dbDnhdaList.add(farmerSyncInfo);
        }
        // Only an empty cache triggers the network sync; a non-empty cache is shown directly and
        // no sync runs.
        if (dbDnhdaList.size() == 0) {
            initSyncByTime();//按时间同步农户
        } else {
            listViewAllSelectAdapter.resetData(dbDnhdaList);
            // A fresh empty list starts the screen with nothing selected.
            listViewAllSelectAdapter.resetXZData(new ArrayList<FarmerSyncInfo>());
        }
    }

    /**
     * 按时间同步农户
     */
    private void initSyncByTime() {
        // Timestamp saved by a previous successful sync in SyncFarmerList.onPostExecute.
        String lastUpdateTime = CommonMethod_Share.getFrShare(this, "LASTUPDATETIME");
        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SyncFarmerByTime");
        msgRequest.add("ClientLastUpdateTime", lastUpdateTime);
        // The same USER_ID value is sent both as RetailerID and as UserId.
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this,"USER_ID"));
        msgRequest.add("AppType", "YX");
        msgRequest.add("UserId", CommonMethod_Share.getFrShare(this, "USER_ID"));
        // Kept in a field so the dialog's cancel listener can reach this task.
        syncFarmerList = new SyncFarmerList();
        syncFarmerList.execute(msgRequest);
    }

    SyncFarmerList syncFarmerList;

    /**
     * Sends the time-based request off the UI thread, merges the reply into dbDnhdaList on the UI
     * thread, then chains into the hash check.
     */
    class SyncFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                // Any exception leaves response null, which onPostExecute reports as a timeout.
                response = MyHttpReq.GetReturnMsg(params[0], XzHyTxlActivity.this);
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
                    ShowDialog.showAlert(XzHyTxlActivity.this, "访问超时，请重试！");
                } else {
                    // success is a string field and must equal "true" exactly.
                    if (result.success.equals("true")) {
                        FarmerSyncData farmerSyncData = gson.fromJson(result.message, FarmerSyncData.class);
                        if (farmerSyncData.lstFarmerSyncInfo.size() != 0) {
                            // The timestamp advances only when farmers came back, so an empty
                            // reply keeps the old one.
                            CommonMethod_Share.setToShare(XzHyTxlActivity.this, "LASTUPDATETIME", farmerSyncData.LastUpdateTime);
                            //更新内存数据
                            //用新数据替换列表中的对应项
                            for (int i = 0; i < farmerSyncData.lstFarmerSyncInfo.size(); i++) {
                                FarmerSyncInfo farmerSyncInfo = farmerSyncData.lstFarmerSyncInfo.get(i);
                                // indexOf relies on FarmerSyncInfo.equals: a matching entry is
                                // overwritten in place, otherwise the farmer is appended.
                                int index = dbDnhdaList.indexOf(farmerSyncInfo);
                                if (index == -1) {
                                    dbDnhdaList.add(farmerSyncInfo);
                                } else {
                                    dbDnhdaList.set(index, farmerSyncInfo);
                                }
                            }
                        }
                        // The hash check runs after every successful reply, including one with no
                        // farmers.
                        initCheckSyncData(dbDnhdaList);
                    } else {
                        ShowDialog.showToast(XzHyTxlActivity.this, result.message);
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
                    public void onCancel(DialogInterface arg0) {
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
     * Field so the dialog's cancel listener can cancel the running check.
     */
    CheckSyncData checkSyncData;

    /**
     * 检测同步数据是否一致
     *
     * @param lstFarmerSyncInfo 同步农户列表
     */
    private void initCheckSyncData(List<FarmerSyncInfo> lstFarmerSyncInfo) {
        // Sorting by FarmerID fixes the order, so the same records give the same JSON and MD5
        // whatever order the table or merge produced; e.g. IDs "B","A" are serialized as A then B.
        // The caller's list is sorted in place.
        Collections.sort(lstFarmerSyncInfo, new Comparator<FarmerSyncInfo>() {
            @Override
            public int compare(FarmerSyncInfo o1, FarmerSyncInfo o2) {
                return o1.FarmerID.compareTo(o2.FarmerID);
            }
        });
        // Only FarmerID and HashCode enter the digest, so other fields affect it only through
        // HashCode.
        List<FarmerSyncCheck> dnhSyncList = new ArrayList<FarmerSyncCheck>();
        for (int i = 0; i < lstFarmerSyncInfo.size(); i++) {
            FarmerSyncCheck farmerSyncCheck = new FarmerSyncCheck();
            farmerSyncCheck.FarmerID = lstFarmerSyncInfo.get(i).FarmerID;
            farmerSyncCheck.HashCode = lstFarmerSyncInfo.get(i).HashCode;
            dnhSyncList.add(farmerSyncCheck);
        }

        String lstSyncJson = GsonUtil.GsonString(dnhSyncList);
        // The server receives just this digest of the whole list, not the list itself.
        String md5Code = MD5Util.MD5(lstSyncJson);

        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SyncFarmerCheckHashCode");
        msgRequest.add("HashCode", md5Code);
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this,"USER_ID"));
        msgRequest.add("AppType", "YX");
        msgRequest.add("UserId", CommonMethod_Share.getFrShare(this, "USER_ID"));
        checkSyncData = new CheckSyncData();
        checkSyncData.execute(msgRequest);
    }

    /**
     * On success a non-empty returned list replaces dbDnhdaList entirely; an empty one keeps the
     * local list. Either way the list is saved and shown.
     */
    class CheckSyncData extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse response = null;
            try {
                response = MyHttpReq.GetReturnMsg(params[0], XzHyTxlActivity.this);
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
                    // Reported as a timeout because doInBackground returns null on any exception.
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        FarmerSyncData farmerSyncDataFuben = gson.fromJson(result.message, FarmerSyncData.class);
                        if (farmerSyncDataFuben.lstFarmerSyncInfo.size() != 0) {
                            // Parses the message a second time only to read LastUpdateTime, the
                            // same value farmerSyncDataFuben already holds.
                            CommonMethod_Share.setToShare(myActivity, "LASTUPDATETIME", gson.fromJson(result.message, FarmerSyncData.class).LastUpdateTime);
                            //更新内存数据
                            dbDnhdaList.clear();
                            dbDnhdaList.addAll(farmerSyncDataFuben.lstFarmerSyncInfo);
                        }
                        // Saved even when unchanged; unlike initGetTxl, the adapter's selection is
                        // not reset here.
                        CommonClass.SaveDnh(XzHyTxlActivity.this, dbDnhdaList, null);
                        listViewAllSelectAdapter.resetData(dbDnhdaList);
                    } else {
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
                    public void onCancel(DialogInterface arg0) {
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

    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views are matched by identity, so one listener serves the label and both buttons.
            if (v == tv_right) {//右上角
                // With no rows there is nothing to toggle, so the label keeps its text.
                if (listViewAllSelectAdapter.getCount() == 0) {
                    ShowDialog.showToast(myActivity, "无可选内容");
                    return;
                }
                // Select-all takes the adapter's current list, which after a search holds only the
                // filtered rows.
                if ("全选".equals(tv_right.getText().toString())) {
                    tv_right.setText("取消全选");
                    listViewAllSelectAdapter.resetXZData(listViewAllSelectAdapter.getList());
                } else if ("取消全选".equals(tv_right.getText().toString())) {
                    tv_right.setText("全选");
                    listViewAllSelectAdapter.resetXZData(new ArrayList<FarmerSyncInfo>());
                    tv_yxzrs.setVisibility(View.GONE);
                }
            }
            if (v == btn_sure) {//确定
                // An empty selection never leaves the screen or sets a result.
                if (xzlixt.size() == 0) {
                    ShowDialog.showToast(XzHyTxlActivity.this, "请选择农户！");
                    return;
                }
                try {
                    //将数据放入共享区
                    Appli_Child.Appli_xzlixt.clear();
                    // The selection is copied before setResult so the caller finds it filled when
                    // RESULT_OK arrives.
                    Appli_Child.Appli_xzlixt.addAll(xzlixt);
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                goback(null);
            }
            if (v == btn_search) {
                // A running search is cancelled before the next one starts, so an older result
                // cannot overwrite a newer one.
                if (mTxl != null) {
                    mTxl.cancel(true);
                }
                // A new instance each time, because an AsyncTask can be executed only once.
                mTxl = new MT_TXL();
                mTxl.execute();
            }
        }
    };
    /**
     * Initial instance is never executed; it only gives the cancel check above an object to call.
     */
    MT_TXL mTxl = new MT_TXL();

    /**
     * Filters dbDnhdaList by the search text in the background and hands the matches to the
     * adapter.
     */
    class MT_TXL extends AsyncTask<String, Integer, List<FarmerSyncInfo>> {
        @Override
        protected List<FarmerSyncInfo> doInBackground(String... params) {
            List<FarmerSyncInfo> mtlist = new ArrayList<FarmerSyncInfo>();
            try {
                // Trimmed, so text of only spaces counts as empty and shows every farmer.
                String mtxx = et_content.getText().toString().trim();

                if (TextUtils.isEmpty(mtxx)) {
                    mtlist.addAll(dbDnhdaList);//无搜索条件时显示全部数据
                } else {
                    for (int i = 0; i < dbDnhdaList.size(); i++) {
                        FarmerSyncInfo farmerSyncInfo = dbDnhdaList.get(i);
                        //根据手机号、姓名、地区、亩数、数据模糊查询
                        if (farmerSyncInfo.RealName.contains(mtxx)) {
                            if (!mtlist.contains(farmerSyncInfo)) {
                                mtlist.add(farmerSyncInfo);
                            }
                        }
                        if (farmerSyncInfo.Mobile.contains(mtxx)) {
                            if (!mtlist.contains(farmerSyncInfo)) {
                                mtlist.add(farmerSyncInfo);
                            }
                        }
                        if (farmerSyncInfo.Village.contains(mtxx)) {
                            if (!mtlist.contains(farmerSyncInfo)) {
                                mtlist.add(farmerSyncInfo);
                            }
                        }
                        // Acreage is matched with 亩 appended, e.g. Mu 10 becomes "10亩", so "10" or
                        // "0亩" match it and "亩" alone matches every farmer.
                        if ((farmerSyncInfo.Mu + "亩").contains(mtxx)) {
                            if (!mtlist.contains(farmerSyncInfo)) {
                                mtlist.add(farmerSyncInfo);
                            }
                        }

                    }
                }

            } catch (Exception e) {

            }
            return mtlist;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<FarmerSyncInfo> result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                // Replaces the adapter's rows with the matches; the selection is not reset here.
                listViewAllSelectAdapter.resetData(result);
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
                    public void onCancel(DialogInterface arg0) {
                        // Cancelling the dialog during a search cancels the search currently held
                        // in mTxl.
                        mTxl.cancel(true);

                    }
                });
                progressDialog.setMsg("正在查询数据，请稍等...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
