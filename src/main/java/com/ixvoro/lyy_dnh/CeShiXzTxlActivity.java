/*
 * Picker screen listing farmers stored locally in Dnh_DBtable, where column Dnh_DBtabname[2] of
 * each row holds one FarmerSyncInfo as JSON. Checkboxes edit yxzrylist, which maps FarmerID to
 * RealName and is pre-seeded from the caller's "yxry" JSON. onCreate runs initVariable, initView,
 * which builds the adapter, and then initGetTxl, which loads rows into it. The confirm button
 * appends each selection to xztxltable under the current user id and returns the selection as JSON
 * under "ryxz".
 */
package com.ixvoro.lyy_dnh;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.db.TestDBHelper;
import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CeShiXzTxlActivity extends BaseActivity {
    // 加载对话框
    private LoadingDialog progressDialog;
    private EditText et_content;
    private ListView rslv;
    private Button btn_sure, btn_search;
    private SQLiteDatabase db;
    private DBHelper helper;
    private View wnr;
    private AAComAdapter<FarmerSyncInfo> txlAdapter;
    private TestDBHelper testDBHelper;
    /**
     * Every farmer loaded from the database. It also backs the adapter, so list positions index
     * into it.
     */
    private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<FarmerSyncInfo>();
    ;
    Gson gson;
    private TextView title, tv_right;
    private List<FarmerSyncInfo> txllist1;
    /**
     * LinkedHashMap keeps insertion order, so the returned JSON lists farmers in the order they
     * were ticked.
     */
    private Map<String, String> yxzrylist = new LinkedHashMap<String, String>();
    private List<FarmerSyncInfo> yxzDnhdaList = new ArrayList<FarmerSyncInfo>();
    /**
     * Raw JSON of the caller's existing selection, read through getInt, which works here because
     * super.onCreate has already set myActivity to this activity.
     */
    private String yxry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ce_shi_xz_txl);
        testDBHelper = new TestDBHelper(this);
        yxry = getInt("yxry");
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);

        title.setText("会员通讯录");
        tv_right.setText("全选");

        // If parsing gives null, the empty map created at the field stays in place, so the list
        // starts with nothing ticked.
        if (GsonUtil.GsonToMaps(yxry) != null) {
            yxzrylist = GsonUtil.GsonToMaps(yxry);
        }

        initVariable();
        initView();
        initGetTxl();
    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        rslv = getListview(R.id.lv_xztxl_dnh);
        btn_sure = getBtn(R.id.btn_xztxl_sure);
        btn_search = getBtn(R.id.btn_xztxl_search);
        et_content = getEt(R.id.et_xztxl_search);
        btn_sure.setOnClickListener(onClick);
        wnr = getVi(R.id.inc_wnr); //无内容

        // txllist1 is not assigned before this point; rows reach the adapter later through
        // resetData in initGetTxl.
        txlAdapter = new AAComAdapter<FarmerSyncInfo>(CeShiXzTxlActivity.this,
                R.layout.tjcycpgl_list_row, txllist1, false) {

            @Override
            public void convert(AAViewHolder holder, FarmerSyncInfo farmer) {
                CheckBox cb = holder.getBox(R.id.cb_check);
                // Rows are reused, so the tick is set from yxzrylist with no listener attached, and
                // then the previous listener is replaced with one tied to the current farmer.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(yxzrylist.containsKey(farmer.FarmerID));
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // A put happens only when the key is absent, so re-ticking keeps the
                        // stored name. A remove happens only when the key is present. Either way,
                        // initXzry then redraws the list.
                        if (isChecked) {
                            if (!yxzrylist.containsKey(farmer.FarmerID)) {
                                yxzrylist.put(farmer.FarmerID, farmer.RealName);
                            }
                        } else {
                            if (yxzrylist.containsKey(farmer.FarmerID)) {
                                yxzrylist.remove(farmer.FarmerID);
                            }
                        }
                        initXzry();
                    }
                });
            }

        };
        rslv.setAdapter(txlAdapter);
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // Toggling the checkbox fires its listener, which updates yxzrylist. yxzDnhdaList
                // is toggled in parallel by looking up the FarmerSyncInfo at the same position in
                // dbDnhdaList.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                checkBox.toggle();
                if (yxzDnhdaList.contains(dbDnhdaList.get(position))) {
                    yxzDnhdaList.remove(dbDnhdaList.get(position));
                } else {
                    yxzDnhdaList.add(dbDnhdaList.get(position));
                }
            }
        });
    }

    private void initGetTxl(){
        // Cleared first so that a reload does not append duplicates.
        dbDnhdaList.clear();
        List<Map<String, String>> list = new DBTableUtil(this).
                find("Dnh_DBtable", DBHelper.Dnh_DBtabname, null, null);
        for (int i = 0; i < list.size(); i++) {
            String dnhdaData = list.get(i).get(DBHelper.Dnh_DBtabname[2]);
            FarmerSyncInfo dnhdahsxx = GsonUtil.GsonToBean(dnhdaData, FarmerSyncInfo.class);
            dbDnhdaList.add(dnhdahsxx);
        }
        // With no rows, the list is hidden and the wnr placeholder is shown; resetData runs only
        // when there is data.
        if (dbDnhdaList.size() == 0) {
            rslv.setVisibility(View.GONE);
            wnr.setVisibility(View.VISIBLE);
        } else {
            rslv.setVisibility(View.VISIBLE);
            wnr.setVisibility(View.GONE);
            txlAdapter.resetData(dbDnhdaList);
        }
    }

    private void initXzry() {
        List<Map<String, String>> ry = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, String> entry : yxzrylist.entrySet()) {
            Map<String, String> rymap = new HashMap<String, String>();
            rymap.put(entry.getKey(), entry.getValue());
            ry.add(rymap);
        }
        // notifyDataSetChanged re-runs convert for visible rows, so each checkbox re-reads its
        // state from yxzrylist.
        txlAdapter.notifyDataSetChanged();
        initXZZT();
    }

    private void initXZZT() {
        List<FarmerSyncInfo> ryList = new ArrayList<>();
        for (int i = 0; i < ryList.size(); i++) {
            if (!yxzrylist.containsKey(ryList.get(i).FarmerID))
                break;
        }
    }


    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == btn_sure) {
                String userid = CommonMethod_Share.getFrShare(CeShiXzTxlActivity.this, "USER_ID");
                helper = new DBHelper(CeShiXzTxlActivity.this);
                db = helper.getWritableDatabase();
                // The table is created on first use with untyped columns. Only _id is unique, so
                // every confirm appends a fresh row for each selected farmer.
                db.execSQL("create table if not exists xztxltable (_id integer primary key autoincrement,Userid,FarmerID,UserName)");
                // One row per selected entry, with the shared-preference USER_ID, FarmerID as the
                // key and RealName as the value. An empty selection inserts nothing.
                for (Map.Entry<String, String> entry : yxzrylist.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("Userid", userid);
                    values.put("FarmerID", entry.getKey());
                    values.put("UserName", entry.getValue());
                    db.insert("xztxltable", null, values);

                }
                db.close();
                Intent in = new Intent(CeShiXzTxlActivity.this, CeShiQfMsgActivity.class);
                // The selection goes back to the calling CeShiQfMsgActivity as JSON under "ryxz",
                // which it parses back into a map.
                in.putExtra("ryxz", GsonUtil.GsonString(yxzrylist));
                setResult(RESULT_OK, in);
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request code is handled here; any result only reaches the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        }
    }

}
