/*
 * Shows a floating caller-info window when a number from the stored farmer list rings, and removes
 * it once the call is answered or ends. onReceive reads two parallel JSON lists from shared
 * preferences, farmer records under "TBTXL" and phone numbers under "TBTXL_PHONE". While the phone
 * rings, it looks the incoming number up by index and, on a match, calls upXFC to inflate and add
 * the window. The static mWindowManager and mDesktopLayout are shared by all receiver instances: a
 * non-null mWindowManager marks the window as shown, and any other call state removes the view and
 * nulls it. updateContent posts a notification.
 */
package com.ixvoro.lyy_dnh.jtdd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.Jtdd_windowActivity;
import com.ixvoro.lyy_dnh.R;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播接收者类
 */
public class BroadcastReceiverMgr extends BroadcastReceiver {
    /**
     * Element i is read together with element i of phoneList, so both preference lists must list
     * the same farmers in the same order.
     */
    private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<FarmerSyncInfo>();
    private List<String> phoneList = new ArrayList<String>();
    /**
     * Hold the last matched farmer's display values. They start empty, so a ring with no match
     * leaves name empty and shows no window.
     */
    private String name = "";
    private String cz = "";
    private String bs = "";
    /**
     * Stored at the start of each onReceive; upXFC and updateContent read it, so they must run
     * only after onReceive has set it.
     */
    Context mContext;

    /**
     * 悬浮窗的参数设置
     */
    public static WindowManager.LayoutParams mLayout;
    /**
     * 悬浮窗添加删除View
     */
    public static   WindowManager mWindowManager;
    /**
     * 悬浮窗View
     */
    public static View mDesktopLayout;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext=context;

        String action = intent.getAction();
        Log.e("PhoneListener", action);
        // Both lists are appended on each broadcast this instance receives, not replaced.
        dbDnhdaList.addAll(GsonUtil.GsonToList(
                CommonMethod_Share.getFrShare(mContext, "TBTXL"),
                FarmerSyncInfo.class));
        phoneList
                .addAll(GsonUtil.GsonToList(
                        CommonMethod_Share.getFrShare(mContext, "TBTXL_PHONE"),
                        String.class));
        // Outgoing-call broadcasts are ignored entirely; only phone-state broadcasts reach the
        // switch.
        if (!action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from TelephonyManager at the time of the broadcast, not from the
            // intent's extras.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    String incoming_number = intent
                            .getStringExtra("incoming_number");

                    // Every entry is checked, so when several match, the last one wins: if indices
                    // 2 and 5 both match, the values from index 5 are shown.
                    for (int i = 0; i < phoneList.size(); i++) {
                        // Exact string match, so a number with spaces or a country prefix will not
                        // match a stored one without them, and a broadcast without the number
                        // matches none.
                        if (phoneList.get(i).equals(incoming_number)) {
                            name = dbDnhdaList.get(i).RealName;
                            cz = dbDnhdaList.get(i).Village;
                            bs = String.valueOf(dbDnhdaList.get(i).BuyCountAll);
                        }
                    }

                    // No window when nothing matched and name is still empty, nor a second one
                    // while the window is already shown for this call.
                    if (!TextUtils.isEmpty(name) && mWindowManager == null) {
                        Intent i = new Intent(context, Jtdd_windowActivity.class);
                        upXFC(incoming_number);
                    }
                    break;
                // Answering removes the window. Nulling mWindowManager lets the next ringing call
                // show it again.
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话时
                    if (mWindowManager != null && mDesktopLayout != null) {
                        // 去掉进程类型的悬浮窗
                        mWindowManager.removeView(mDesktopLayout);
                        mWindowManager = null;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (mWindowManager != null && mDesktopLayout != null) {
                        // 去掉进程类型的悬浮窗
                        mWindowManager.removeView(mDesktopLayout);
                        mWindowManager = null;
                    }
                    break;
                default:
                    if (mWindowManager != null && mDesktopLayout != null) {
                        // 去掉进程类型的悬浮窗
                        mWindowManager.removeView(mDesktopLayout);
                        mWindowManager = null;
                    }
                    break;
            }
        }
    }

    /**
     * Builds a system-level overlay window. With TYPE_SYSTEM_ERROR it can sit above the call
     * screen, which on Android needs the system-alert-window permission. FLAG_NOT_FOCUSABLE keeps
     * key input with the windows behind it. The width is 85% of the screen, so a 1080 px wide
     * display gives (int)(918.0) = 918 px. The height is a fixed 190 px, whatever the density.
     */
    private void upXFC(String incomingNumber) {
        // Taken from the application context rather than the receiver's context, because the
        // reference is kept in a static field after onReceive returns.
        mWindowManager = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mLayout = new WindowManager.LayoutParams();
        mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayout.format = PixelFormat.RGBA_8888;
        mLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        int heightPixels = dm.heightPixels;
        mLayout.width = (int) (dm.widthPixels * 0.85);
        mLayout.height = 190;
        // / 取得悬浮窗的View
        // Inflated with a null root, so the XML root's layout size is ignored and mLayout alone
        // sizes the window.
        mDesktopLayout = LayoutInflater.from(mContext).inflate(R.layout.activity_jtdd_window, null);

        TextView tv_name = (TextView) mDesktopLayout
                .findViewById(R.id.tv_jtdd_name);
        TextView tv_cz = (TextView) mDesktopLayout
                .findViewById(R.id.tv_jtdd_cz);
        TextView tv_bs = (TextView) mDesktopLayout
                .findViewById(R.id.tv_jtdd_ljgm);
        tv_name.setText(name);
        tv_cz.setText(cz);
        // The buy count is shown with the unit 包 (bags) appended, e.g. "12包".
        tv_bs.setText(bs + "包");

        // / 添加mlayout
        mWindowManager.addView(mDesktopLayout, mLayout);
    }

    /**
     * Posts a high-priority notification with default sound, vibration and lights. The fixed id 1
     * makes each post replace the previous one. A non-null intent becomes the tap action:
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context, and
     * FLAG_UPDATE_CURRENT with request code 0 makes the latest intent's extras replace those of an
     * earlier pending one. With a null intent, tapping does nothing beyond auto-cancel.
     */
    private void updateContent(Intent intent, String title, String mycon) {
        NotificationManager nm = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext);
        mBuilder.setTicker(mycon);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(mycon);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setOngoing(false);
        PendingIntent pIntent = null;
        if (null != intent) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pIntent);

        }

        // 点击后面图标消失
        mBuilder.setAutoCancel(true);

        nm.notify(1, mBuilder.build());
    }

}
