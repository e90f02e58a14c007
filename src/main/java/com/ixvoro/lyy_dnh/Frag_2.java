/*
 * Shows a searchable, sortable list of farmer records and keeps it in step with a remote service.
 * When the view is created, initData parses the records stored in the local table into
 * dbDnhdaList. initSXText then copies that list or the search results in mtlist, sorts the copy by
 * sortFlag and shows it. After the first load, and on every pull-to-refresh, SyncFarmerList
 * fetches records changed since the stored LASTUPDATETIME and merges them into dbDnhdaList.
 * CheckSyncData then sends a digest of every FarmerID and HashCode; if the server sends a full
 * list back, that list replaces the local copy. The list is saved and shown again.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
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

public class Frag_2 extends Fragment implements RefreshSwipeMenuListView.OnRefreshListener {


    private EditText et_search, et_order;  //搜索框||排序方式
    private Button btn_search; //搜索按钮
    private TextView tv_add, tv_rs;  //添加会员||列表人数
    private RefreshSwipeMenuListView rslv; //可下拉刷新的列表
    private AAComAdapter<FarmerSyncInfo> txlAdapter;
    private LoadingDialog progressDialog;
    private View emptyView; //空列表布局
    /**
     * Picks the comparator branch in initSXText: 1 orders by FarmerID ascending, 2 by Mu
     * descending, 3 by BuyCountAll descending; any other value leaves the order unchanged, because
     * the comparator returns 0.
     */
    private int sortFlag = 1; //默认按ID升序
    Gson gson; //解析
    /**
     * Held in a field so the cancel listener in the task's own dialog can reach the instance that
     * is running; checkSyncData below works the same way.
     */
    SyncFarmerList syncFarmerList; //同步列表
    CheckSyncData checkSyncData;   //校验同步

    /**
     * In-memory master copy of every record; searching, rendering, the digest and the saved copy
     * all read from this list.
     */
    private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<FarmerSyncInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag2, container, false);
        rslv = (RefreshSwipeMenuListView) view.findViewById(R.id.frag2_list);
        tv_add = (TextView) view.findViewById(R.id.tv_frag2_add);
        tv_rs = (TextView) view.findViewById(R.id.tv_frag2_rs);
        emptyView = view.findViewById(R.id.view);
        et_search = (EditText) view.findViewById(R.id.et_frag2_search);
        btn_search = (Button) view.findViewById(R.id.btn_frag2_search);
        et_order = (EditText) view.findViewById(R.id.et_frag2_order);
        et_order.setOnClickListener(onClick);
        // With no input type the soft keyboard never opens, so tapping this field only opens the
        // sort popup through onClick.
        et_order.setInputType(InputType.TYPE_NULL);
        tv_add.setOnClickListener(onClick);
        btn_search.setOnClickListener(onClick);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(1);
        rslv.setEmptyView(emptyView);
        // The order matters: initView builds the adapter that initData's posted work later fills,
        // and initVariable creates progressDialog, which initData needs.
        initVariable();
        initView();
        initData();
        return view;
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(getActivity());
    }

    private void initView() {
        // Starts with an empty list; initSXText supplies the rows through resetData and attaches
        // the adapter.
        txlAdapter = new AAComAdapter<FarmerSyncInfo>(getActivity(), R.layout.hytxl_list_item, new ArrayList<FarmerSyncInfo>(), false) {
            @Override
            public void convert(AAViewHolder holder, final FarmerSyncInfo t) {
                final TextView tv_name = holder.getTV(R.id.tv_hytxl_item_name);
                TextPaint tp = tv_name.getPaint();
                TextView tv_remark = holder.getTV(R.id.tv_hytxl_item_remark);
                tp.setFakeBoldText(true);
                tv_name.setText(t.RealName);   //设置名字
                // Only the masked number is displayed; the dial action below still uses the full
                // Mobile value.
                holder.setText(R.id.tv_hytxl_item_phone, CommonClass.hidePhoneNumber(t.Mobile)); //手机号关键部分隐藏
                holder.setText(R.id.tv_hytxl_item_cz, t.Village); //设置村子
                holder.setText(R.id.tv_hytxl_item_ms, t.Mu + "亩"); //设置亩数
                holder.setText(R.id.tv_hytxl_item_bs, t.BuyCountAll + "包"); //设置购买包数
                // An empty or null Remark hides the row entirely instead of leaving a blank line.
                if (TextUtils.isEmpty(t.Remark)) {
                    tv_remark.setVisibility(View.GONE);
                } else {
                    tv_remark.setVisibility(View.VISIBLE);
                    tv_remark.setText(t.Remark);
                }
                LinearLayout ll_item_phone = holder.getLine(R.id.ll_hytxl_item_ddh);
                ll_item_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Uri uri = Uri.parse("tel:" + t.Mobile);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    }
                });
            }
        };
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DnhXqActivity.class);
                // Subtracts one from the list position to get the adapter index of the tapped
                // record, whose FarmerID is passed on as "hyID".
                intent.putExtra("hyID", txlAdapter.getItem(position - 1).FarmerID);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears the list at once, but refills it only when the posted Runnable runs, after
     * onCreateView has returned.
     */
    private void initData() {
        dbDnhdaList.clear();
        // A Handler created here posts to the calling thread's looper, so the table read below
        // runs on the UI thread while the dialog is shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMsg("读取数据，请稍等...");
                progressDialog.show();
                // Reads every row of the local table with no selection; each row is a map from
                // column name to value.
                List<Map<String, String>> mapList = new DBTableUtil(getActivity()).find("Dnh_DBtable", DBHelper.Dnh_DBtabname, null, null);
                for (int i = 0; i < mapList.size(); i++) {
                    // The value under the third column name holds one record as JSON, which
                    // GsonUtil turns back into a FarmerSyncInfo.
                    String dnhdaData = mapList.get(i).get(DBHelper.Dnh_DBtabname[2]);
                    FarmerSyncInfo farmerSyncInfo = GsonUtil.GsonToBean(dnhdaData, FarmerSyncInfo.class);
                    dbDnhdaList.add(farmerSyncInfo);
                }
                progressDialog.dismiss();
                initSXText(); //加载列表
                // The sync starts only after the local copy is shown, so the list has content
                // while the network call runs.
                initSyncByTime(); //检测同步
            }
        });
    }

    //筛选Item
    private void initSXText() {
        // Before rendering, the full list and its phone numbers are handed to CommonMethod_Share
        // as JSON under "TBTXL" and "TBTXL_PHONE", so that store mirrors dbDnhdaList each time it
        // is shown.
        List<String> phoneList = new ArrayList<String>();
        for (int i = 0; i < dbDnhdaList.size(); i++) {
            phoneList.add(dbDnhdaList.get(i).Mobile);   //这里是获取存在数据库的数据
        }
        CommonMethod_Share.setToShare(getActivity(), "TBTXL", GsonUtil.GsonString(dbDnhdaList)); //通信录
        CommonMethod_Share.setToShare(getActivity(), "TBTXL_PHONE", GsonUtil.GsonString(phoneList)); //通信录手机号
        //加载数据，初始化界面
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMsg("加载数据，请稍等...");
                progressDialog.show();
                List<FarmerSyncInfo> lSyncInfos = new ArrayList<FarmerSyncInfo>();
                // An empty search box means the whole master list is shown; otherwise the rows
                // come from mtlist, the last result of MT_TXL. The rows go into a fresh list, so
                // sorting never reorders either source.
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    lSyncInfos.addAll(dbDnhdaList);
                } else {
                    lSyncInfos.addAll(mtlist);
                }

                Collections.sort(lSyncInfos, new Comparator<FarmerSyncInfo>() {
                    @Override
                    public int compare(FarmerSyncInfo o1, FarmerSyncInfo o2) {
                        int num = 0;
                        if (sortFlag == 1) {
                            num = o1.FarmerID.compareTo(o2.FarmerID);  //ID升序
                        } else if (sortFlag == 2) {
                            // Larger values come first: with o1.Mu = 10 and o2.Mu = 5, num = 5 -
                            // 10 = -5, so o1 sorts ahead; equal Mu falls back to BuyCountAll, also
                            // descending.
                            num = o2.Mu - o1.Mu;  //这里是亩数降序
                            if (num == 0) {
                                num = o2.BuyCountAll - o1.BuyCountAll;
                            }
                        } else if (sortFlag == 3) {
                            // The reverse tie-break of case 2: BuyCountAll decides first, and Mu
                            // is used only when both counts are equal.
                            num = o2.BuyCountAll - o1.BuyCountAll; //领取包数降序
                            if (num == 0) {
                                num = o2.Mu - o1.Mu;
                            }
                        }
                        return num;
                    }
                });

                // The count shown is the number of rows actually listed, so it shrinks to the
                // number of matches while a search is active.
                tv_rs.setText("共" + lSyncInfos.size() + "人");

                txlAdapter.resetData(lSyncInfos);
                // The adapter is set again on every render, after resetData has replaced its rows.
                rslv.setAdapter(txlAdapter);
                progressDialog.dismiss();
            }
        });
    }


    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tv_add) {
                Intent intent = new Intent(getActivity(), AddDnhdaActivity.class);
                // The add screen is started with request code 1002; onActivityResult reloads from
                // the table when it returns with that code and RESULT_OK.
                startActivityForResult(intent, 1002);
            }
            if (v == btn_search) {
                // A search still running is cancelled before the new one starts, so two tasks
                // never fill mtlist at once.
                if (mTxl != null) {
                    mTxl.cancel(true);
                }
                // An AsyncTask instance can run only once, so each search needs a new MT_TXL.
                mTxl = new MT_TXL();
                mTxl.execute();
            }
            if (v == et_order) {
                initGmOrderType(v);
            }
        }
    };

    MT_TXL mTxl = new MT_TXL();
    /**
     * Search results written by MT_TXL and read by initSXText whenever the search box is not
     * empty.
     */
    List<FarmerSyncInfo> mtlist = new ArrayList<FarmerSyncInfo>();

    //排序方式选择
    private void initGmOrderType(View v) {
        View popView = getActivity().getLayoutInflater().inflate(R.layout.popwindow_order_item, null);
        // The last argument makes the popup focusable, so it takes touch input and can close when
        // touched outside.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final TextView tv_default = (TextView) popView.findViewById(R.id.tv_pop_default);
        final TextView tv_mu = (TextView) popView.findViewById(R.id.tv_pop_mu);
        final TextView tv_buycount = (TextView) popView.findViewById(R.id.tv_pop_buycount);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Each choice copies the option's label into et_order and sets the matching
                // sortFlag; the popup is closed first in every case.
                if (v == tv_default) {
                    et_order.setText(tv_default.getText().toString());
                    sortFlag = 1;
                }
                if (v == tv_mu) {
                    et_order.setText(tv_mu.getText().toString());
                    sortFlag = 2;
                }
                if (v == tv_buycount) {
                    et_order.setText(tv_buycount.getText().toString());
                    sortFlag = 3;
                }
                // Shows the list again at once with the new order; the search source and its
                // results are unchanged.
                initSXText();
            }
        };
        tv_default.setOnClickListener(onClickListener);
        tv_mu.setOnClickListener(onClickListener);
        tv_buycount.setOnClickListener(onClickListener);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
        // A background is set so the focusable popup can be dismissed by a touch outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAsDropDown(v);
    }

    //同步数据获取
    private void initSyncByTime() {
        // Clearing the search box makes every later render use the whole dbDnhdaList, so the sync
        // result is never hidden by an old filter.
        et_search.getText().clear(); //清空搜索框
        String lastUpdateTime = CommonMethod_Share.getFrShare(getActivity(), "LASTUPDATETIME");
        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SyncFarmerByTime");
        // The stored LASTUPDATETIME limits the reply to records changed since the last sync that
        // returned data.
        msgRequest.add("ClientLastUpdateTime", lastUpdateTime); //最后更新时间
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
        msgRequest.add("AppType", "YX");
        msgRequest.add("UserId", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
        syncFarmerList = new SyncFarmerList();
        syncFarmerList.execute(msgRequest);
    }

    //校验同步数据
    private void initCheckSyncData(List<FarmerSyncInfo> lstFarmerSyncInfo) {
        // Sorting by FarmerID makes the digest depend only on the set of records and not on their
        // order. The sort works in place, so dbDnhdaList itself is reordered.
        Collections.sort(lstFarmerSyncInfo, new Comparator<FarmerSyncInfo>() {
            @Override
            public int compare(FarmerSyncInfo o1, FarmerSyncInfo o2) {
                return o1.FarmerID.compareTo(o2.FarmerID);
            }
        });
        // Only FarmerID and HashCode go into the digest, so other fields count only through each
        // record's HashCode.
        List<FarmerSyncCheck> dnhSyncList = new ArrayList<FarmerSyncCheck>();
        for (int i = 0; i < lstFarmerSyncInfo.size(); i++) {
            FarmerSyncCheck farmerSyncCheck = new FarmerSyncCheck();
            farmerSyncCheck.FarmerID = lstFarmerSyncInfo.get(i).FarmerID;
            farmerSyncCheck.HashCode = lstFarmerSyncInfo.get(i).HashCode;
            dnhSyncList.add(farmerSyncCheck);
        }
        // The pairs are serialized to JSON and hashed, and only this single MD5 string is sent,
        // not the records.
        String md5 = MD5Util.MD5(GsonUtil.GsonString(dnhSyncList));
        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SyncFarmerCheckHashCode");
        msgRequest.add("HashCode", md5);
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
        msgRequest.add("AppType", "YX");
        msgRequest.add("UserId", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
        checkSyncData = new CheckSyncData();
        checkSyncData.execute(msgRequest);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh runs the same incremental sync as the first load, followed by the
        // digest check.
        initSyncByTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed: only the add screen uses 1002, and a cancelled add returns
        // without RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            initData();
        }
    }


    //查询数据
    class MT_TXL extends AsyncTask<String, Integer, List<FarmerSyncInfo>> {

        @Override
        protected List<FarmerSyncInfo> doInBackground(String... params) {
            // mtlist is cleared and refilled in place, so initSXText, reading it later, sees only
            // this run's matches.
            mtlist.clear();
            try {
                String keyword = et_search.getText().toString().trim(); //搜索内容

                // An empty keyword copies every record, although initSXText then reads dbDnhdaList
                // because the box is empty.
                if (TextUtils.isEmpty(keyword)) {
                    mtlist.addAll(dbDnhdaList);
                } else {

                    for (int i = 0; i < dbDnhdaList.size(); i++) {

                        FarmerSyncInfo farmerSyncInfo = dbDnhdaList.get(i);

                        //是否包含这几个字符
                        if (farmerSyncInfo.RealName.contains(keyword)) {
                            // The contains checks keep a record from being added twice when the
                            // keyword appears in more than one of its fields.
                            if (!mtlist.contains(farmerSyncInfo)) {
                                mtlist.add(farmerSyncInfo);
                            }
                        }
                        if (farmerSyncInfo.Mobile.contains(keyword)) {
                            if (!mtlist.contains(farmerSyncInfo)) {
                                mtlist.add(farmerSyncInfo);
                            }
                        }

                        if (farmerSyncInfo.Village.contains(keyword)) {
                            if (!mtlist.contains(farmerSyncInfo)) {
                                mtlist.add(farmerSyncInfo);
                            }
                        }

                        // Mu is matched in its displayed form: with Mu = 12 the text is "12亩", so
                        // the keyword "2亩" or "12" both match.
                        if ((farmerSyncInfo.Mu + "亩").contains(keyword)) {
                            if (!mtlist.contains(farmerSyncInfo)) {
                                mtlist.add(farmerSyncInfo);
                            }

                        }
                    }
                }

            } catch (Exception e) {
            }

            // Any exception ends the scan early, and the matches found so far are returned.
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
                // initSXText now takes mtlist as its source, because the search box still holds
                // the keyword.
                initSXText();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Cancelling the dialog cancels the task, so onPostExecute does not run and the
                // list is not redrawn.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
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

    //下拉同步农户
    class SyncFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        /**
         * This task has its own dialog, separate from progressDialog, so its cancel listener
         * affects only this sync.
         */
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse responseFuben = null;
            try {
                // Any failure in the request is swallowed here and returns null, which
                // onPostExecute reports as a timeout.
                responseFuben = MyHttpReq.GetReturnMsg(params[0], getActivity());
            } catch (Exception e) {
            }

            return responseFuben;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // Called before the result is checked, so it also runs on timeouts and on failure
                // replies.
                rslv.complete();
                loadingDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
                } else {
                    // success is a string, and only the exact text "true" counts as success;
                    // anything else shows the server's message as a toast.
                    if (result.success.equals("true")) { //成功
                        FarmerSyncData farmerSyncData = gson.fromJson(result.message, FarmerSyncData.class);
                        // An empty change list leaves both LASTUPDATETIME and dbDnhdaList
                        // untouched, but the digest check below still runs.
                        if (farmerSyncData.lstFarmerSyncInfo.size() != 0) {
                            Log.i("mylog", "----时间数据更新----");
                            // The new time is stored before the merge; if the check later finds
                            // the sets differ, CheckSyncData stores its own time.
                            CommonMethod_Share.setToShare(getActivity(), "LASTUPDATETIME", farmerSyncData.LastUpdateTime);
                            for (int i = 0; i < farmerSyncData.lstFarmerSyncInfo.size(); i++) {
                                FarmerSyncInfo farmerSyncInfo = farmerSyncData.lstFarmerSyncInfo.get(i);
                                // A farmer already in the list is overwritten in place; a new one
                                // is appended.
                                int index = dbDnhdaList.indexOf(farmerSyncInfo);
                                if (index == -1) {
                                    dbDnhdaList.add(farmerSyncInfo);
                                } else {
                                    dbDnhdaList.set(index, farmerSyncInfo);
                                }
                            }
                        }
                        //校验
                        initCheckSyncData(dbDnhdaList);
                        // Shows the merged list at once, before the digest check has finished.
                        initSXText();

                    } else {
                        ShowDialog.showToast(getActivity(), result.message);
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
                // Cancelling this dialog cancels the task, so onPostExecute skips the merge and no
                // digest check is started.
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        syncFarmerList.cancel(true);
                    }
                });

                loadingDialog.setMsg("正在同步列表...");
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //校验MD5
    class CheckSyncData extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        /**
         * Built when the task object is created, which is each time initCheckSyncData runs.
         */
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse responseFuben = null;
            try {
                responseFuben = MyHttpReq.GetReturnMsg(params[0], getActivity());
            } catch (Exception e) {
            }

            return responseFuben;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                loadingDialog.dismiss();
                rslv.complete();
                // A null result again means the request failed, and nothing is replaced or saved.
                if (result == null) {
                    ShowDialog.showAlert(BaseActivity.myActivity, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) { //成功
                        FarmerSyncData farmerSyncDataFuben = gson.fromJson(result.message, FarmerSyncData.class);
                        //md5检测全部的数据
                        if (farmerSyncDataFuben.lstFarmerSyncInfo.size() != 0) {  //判断如果有更新
                            // A non-empty reply means the server's set differs from the digest, so
                            // the reply replaces the local list instead of being merged.
                            Log.i("mylog", "----md5数据更新----");
                            CommonMethod_Share.setToShare(BaseActivity.myActivity, "LASTUPDATETIME", gson.fromJson(result.message, FarmerSyncData.class).LastUpdateTime);
                            // The list is cleared and refilled in place because other code holds
                            // this same list object.
                            dbDnhdaList.clear();
                            dbDnhdaList.addAll(farmerSyncDataFuben.lstFarmerSyncInfo);
                        }

                        // This is the only save in the class: records merged by SyncFarmerList
                        // reach the table only here, after a successful check, whether or not the
                        // list was replaced.
                        CommonClass.SaveDnh(getActivity(), dbDnhdaList, null);
                        initSXText(); //加载筛选数据

                    } else {
                        ShowDialog.showToast(BaseActivity.myActivity, result.message);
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
                // Cancelling here skips the save and the final render, and leaves the merged but
                // unsaved data in memory.
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        checkSyncData.cancel(true);
                    }
                });

                loadingDialog.setMsg("正在检测同步列表...");
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
