/*
 * Copies the stored farmer records into shared preferences for later use. On each start command a
 * new thread reads every row of Dnh_DBtable and deserializes it. It writes the full list as JSON
 * under TBTXL and just the Mobile numbers, in the same order, under TBTXL_PHONE, and then the
 * service stops itself.
 */
package com.ixvoro.lyy_dnh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AATXLService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("mylog", "----AATXLService启动---");
        // Each start command launches its own thread, so two starts in a row read the table and
        // write both preferences twice.
        initData();
        return super.onStartCommand(intent, flags, startId);
    }


    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FarmerSyncInfo> dbDnhdaList = new ArrayList<>();
                List<Map<String, String>> mapList = new DBTableUtil(AATXLService.this).find("Dnh_DBtable", DBHelper.Dnh_DBtabname, null, null);
                for (int i = 0; i < mapList.size(); i++) {
                    String dnhdaData = mapList.get(i).get(DBHelper.Dnh_DBtabname[2]);
                    FarmerSyncInfo farmerSyncInfo = GsonUtil.GsonToBean(dnhdaData, FarmerSyncInfo.class);
                    dbDnhdaList.add(farmerSyncInfo);
                }
                // One entry per record in table order, including null or repeated numbers, so the
                // two stored lists line up by position.
                List<String> phoneList = new ArrayList<>();
                for (int j = 0; j < dbDnhdaList.size(); j++) {
                    phoneList.add(dbDnhdaList.get(j).Mobile);
                }
                Log.i("mylog", "----AATXLService获取电话---");
                // Both values are overwritten whole. An empty table stores empty lists under both
                // keys.
                CommonMethod_Share.setToShare(AATXLService.this, "TBTXL", GsonUtil.GsonString(dbDnhdaList));
                CommonMethod_Share.setToShare(AATXLService.this, "TBTXL_PHONE", GsonUtil.GsonString(phoneList));
                Log.i("mylog", "----AATXLService关闭---");
                Intent serviceIntent = new Intent(AATXLService.this, AATXLService.class);
                // Called from the worker thread after both writes, so the service ends only once
                // the preferences hold the new lists.
                stopService(serviceIntent);
            }
        }).start();
    }
}
