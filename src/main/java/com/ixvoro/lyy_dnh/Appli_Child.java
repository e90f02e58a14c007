/*
 * An Application subclass that, at each process start, stores itself and its context in static
 * fields and starts the SQLiteStudio remote service only in debuggable builds. It then installs
 * the crash handler and starts Bugly crash reporting tagged with the stored USER_ID.
 */
package com.ixvoro.lyy_dnh;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.CrashHandler;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;

public class Appli_Child extends Application {

    public static  List<FarmerSyncInfo> Appli_xzlixt = new ArrayList<>();

    private static Appli_Child instance;

    /**
     * Set in onCreate, so getContext returns null until the application has been created.
     */
    public static Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        instance = this;
        // The debuggable flag comes from the build, so release builds never start the remote
        // database service.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SQLiteStudioService.instance().start(this);
        }
        CrashHandler.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);

        CrashReport.setUserId(this,CommonMethod_Share.getFrShare(getApplicationContext(),"USER_ID"));

    }

    /**
     * 获取application的上下文
     */
    public static Context getContext() {
        return mContext;
    }

    public static Appli_Child getInstance(){
        return instance;
    }

}
