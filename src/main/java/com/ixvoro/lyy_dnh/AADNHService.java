/*
 * Brings the locally stored farmer records up to date with the server, then hands off to
 * AATXLService. A background thread loads every saved record into dbDnhdaList, and the first
 * request asks for farmers changed since the stored LASTUPDATETIME. Those records are merged into
 * the list. A second request sends an MD5 digest of each record's FarmerID and HashCode so the
 * server can send back a replacement list. The resulting list is saved through
 * CommonClass.SaveDnh, and only after that save does the service start AATXLService and stop.
 */
package com.ixvoro.lyy_dnh;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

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
import com.ixvoro.lyy_dnh.util.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AADNHService extends Service {
    /**
     * Set by initSyncByTime and executed once per sync; it is not read again afterwards.
     */
    SyncFarmerList syncFarmerList;
    /**
     * Set by initCheckSyncData, which runs only after SyncFarmerList gets a successful reply.
     */
    CheckSyncData checkSyncData;
    /**
     * Working copy of all farmer records shared by the loader thread and both task callbacks. It
     * is filled from the database, merged with the time-based reply, possibly replaced by the
     * hash-check reply, and then saved.
     */
    private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("mylog", "----AADNHService启动---");
        // Sync starts in onCreate, so further startService calls while this service is alive do
        // not start a second sync; it stops itself when the sync ends, saved or failed.
        initData();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }


    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads every row of Dnh_DBtable. The column named at index 2 of
                // DBHelper.Dnh_DBtabname holds each farmer as JSON.
                List<Map<String, String>> mapList = new DBTableUtil(AADNHService.this).find("Dnh_DBtable", DBHelper.Dnh_DBtabname, null, null);
                for (int i = 0; i < mapList.size(); i++) {
                    String dnhdaData = mapList.get(i).get(DBHelper.Dnh_DBtabname[2]);
                    FarmerSyncInfo farmerSyncInfo = GsonUtil.GsonToBean(dnhdaData, FarmerSyncInfo.class);
                    dbDnhdaList.add(farmerSyncInfo);
                }
                // Runs only after the loop, so the merge in SyncFarmerList sees every local record
                // before any server data arrives.
                initSyncByTime();
            }
        }).start();
    }

    private void initSyncByTime() {
        // Holds the time stored by the last reply that carried records, so the request covers
        // changes after it.
        String lastUpdateTime = CommonMethod_Share.getFrShare(this, "LASTUPDATETIME");
        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SyncFarmerByTime");
        msgRequest.add("ClientLastUpdateTime", lastUpdateTime);
        // RetailerID and UserId both carry the stored USER_ID.
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this, "USER_ID"));
        msgRequest.add("AppType", "YX");
        msgRequest.add("UserId", CommonMethod_Share.getFrShare(this, "USER_ID"));
        syncFarmerList = new SyncFarmerList();
        syncFarmerList.execute(msgRequest);
    }

    //hashCode同步
    private void initCheckSyncData(List<FarmerSyncInfo> lstFarmerSyncInfo) {
        // Only FarmerID and HashCode of each record go into the digest, in list order. A changed
        // hash, an added or missing farmer, or a different order all change the MD5.
        List<FarmerSyncCheck> dnhSyncList = new ArrayList<>();
        for (int i = 0; i < lstFarmerSyncInfo.size(); i++) {
            FarmerSyncCheck farmerSyncCheck = new FarmerSyncCheck();
            farmerSyncCheck.FarmerID = lstFarmerSyncInfo.get(i).FarmerID;
            farmerSyncCheck.HashCode = lstFarmerSyncInfo.get(i).HashCode;
            dnhSyncList.add(farmerSyncCheck);
        }
        // For two farmers the JSON is an array of two {FarmerID, HashCode} objects, and the
        // 32-character MD5 of that string is sent instead of the list itself.
        String md5 = MD5Util.MD5(GsonUtil.GsonString(dnhSyncList));
        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SyncFarmerCheckHashCode");
        msgRequest.add("HashCode", md5);
        msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this, "USER_ID"));
        msgRequest.add("AppType", "YX");
        msgRequest.add("UserId", CommonMethod_Share.getFrShare(this, "USER_ID"));
        checkSyncData = new CheckSyncData();
        checkSyncData.execute(msgRequest);
    }

    //按最后更新时间同步农户列表
    class SyncFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        /**
         * Any exception from the request is swallowed and leaves result null, which onPostExecute
         * treats like a failed reply.
         */
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse result = null;
            try {
                result = MyHttpReq.GetReturnMsg(params[0], AADNHService.this);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // On a null result or a success flag other than "true", nothing follows but the
                // service stopping itself, so the next start syncs again.
                if (result != null && result.success.equals("true")) {
                    FarmerSyncData farmerSyncData = GsonUtil.GsonToBean(result.message, FarmerSyncData.class);
                    // LASTUPDATETIME advances only when the reply has records. An empty list keeps
                    // the stored time but still continues to the hash check.
                    if (farmerSyncData.lstFarmerSyncInfo.size() != 0) {
                        CommonMethod_Share.setToShare(AADNHService.this, "LASTUPDATETIME", farmerSyncData.LastUpdateTime);  //服务器最后更新时间保存
                        for (int i = 0; i < farmerSyncData.lstFarmerSyncInfo.size(); i++) {
                            FarmerSyncInfo farmerSyncInfo = farmerSyncData.lstFarmerSyncInfo.get(i);
                            // The entry with the same FarmerID is replaced; a new farmer is
                            // appended.
                            int index = dbDnhdaList.indexOf(farmerSyncInfo);
                            if (index == -1) {
                                dbDnhdaList.add(farmerSyncInfo);
                            } else {
                                dbDnhdaList.set(index, farmerSyncInfo);
                            }
                        }
                    }
                    // Called whether or not the reply changed anything, so the hash check always
                    // follows a successful time sync.
                    initCheckSyncData(dbDnhdaList);
                } else {
                    stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second step of the sync, run on the main thread after SyncFarmerList's callback. Its reply
     * decides whether the merged list is kept or replaced before saving.
     */
    class CheckSyncData extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse result = null;
            try {
                // As in SyncFarmerList, a failed request becomes a null result.
                result = MyHttpReq.GetReturnMsg(params[0], AADNHService.this);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.success.equals("true")) {
                        FarmerSyncData farmerSyncDataFuben = GsonUtil.GsonToBean(result.message, FarmerSyncData.class);
                        // A non-empty list replaces the working list wholesale instead of merging
                        // into it. An empty list leaves the merged list from the time sync as it
                        // is.
                        if (farmerSyncDataFuben.lstFarmerSyncInfo.size() != 0) {
                            Log.i("mylog", "----AADNHService数据需要更新---");
                            CommonMethod_Share.setToShare(BaseActivity.myActivity, "LASTUPDATETIME", farmerSyncDataFuben.LastUpdateTime);  //服务器最后更新时间保存
                            dbDnhdaList.clear();
                            dbDnhdaList.addAll(farmerSyncDataFuben.lstFarmerSyncInfo);
                        }
                        // The list is saved even when neither reply changed it. The service stops
                        // only from this callback, so it stays alive until the save finishes.
                        CommonClass.SaveDnh(AADNHService.this, dbDnhdaList, new CommonClass.onSaveDnh() {
                            @Override
                            public void onPostExecute() {
                                // AATXLService reads Dnh_DBtable, so it is started only from the
                                // save callback.
                                Intent txlservice = new Intent(AADNHService.this, AATXLService.class);
                                startService(txlservice);
                                Log.i("mylog", "----AADNHService关闭---");
                                Intent serviceIntent = new Intent(AADNHService.this, AADNHService.class);
                                // Stopping by this service's own class ends it just as stopSelf
                                // would, after AATXLService has been asked to start.
                                stopService(serviceIntent);
                            }
                        });

                    } else {
                        stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request threw or returned nothing, so the sync ends with
                // nothing saved.
                stopSelf();
            }
        }
    }
}
