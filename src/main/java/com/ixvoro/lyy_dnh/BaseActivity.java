/*
 * Base activity that the screens below extend. On creation it hides the title bar, locks portrait,
 * keeps the soft keyboard hidden and hands itself to ScreenManager. It also stores itself in the
 * static myActivity on create and on resume. The static helpers for navigation, intent extras and
 * view lookup all work through myActivity, so they act on whichever BaseActivity was last created
 * or resumed, and one must exist first. getResources pins the font scale to 1 so text size ignores
 * the system font setting.
 */
package com.ixvoro.lyy_dnh;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.util.ScreenManager;

import java.util.Map;

public class BaseActivity extends MyPermissionsActivity {
    /**
     * Per-instance key string built from this object's hashCode.
     */
    protected final String HTTP_TASK_KEY = "HttpTaskKey_" + hashCode();
    /**
     * Set in both onCreate and onResume so that, after a return from another screen, the static
     * helpers again act on the visible activity rather than on the one that was launched last.
     */
    public static Activity myActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView. The subclasses shown call
        // setContentView only after super.onCreate returns, so this order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //强制竖屏
        BaseActivity.this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must be assigned before subclasses use getInt or the view getters in their own onCreate,
        // because those helpers read myActivity.
        myActivity = this;
        ScreenManager.getScreenManager().pushActivity(myActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myActivity = this;
        // Raises the creation-time STATE_HIDDEN to ALWAYS_HIDDEN on every resume, so the keyboard
        // also stays closed when the user comes back to the screen.
        setKeyboardhiding();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    //保持app字体大小不变
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Resources getResources() {
        // When the system font scale is not 1, the resources are rebuilt with fontScale forced to
        // 1. For example, fontScale 1.3 with density 2.0 gives scaledDensity 2.0 instead of 2.6,
        // so sp sizes render like dp. On API 17+ a configuration context supplies the resources;
        // older versions update the existing Resources in place. Any exception falls back to the
        // unmodified resources.
        Resources res = null;
        try {
            res = super.getResources();
            Configuration config = res.getConfiguration();
            DisplayMetrics metrics = res.getDisplayMetrics();
            if (res != null && config.fontScale != 1) {//非默认值
                //如果非默认值，则将其设置为1
                config.fontScale = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Context configurationContext = createConfigurationContext(config);
                    res = configurationContext.getResources();
                    metrics.scaledDensity = metrics.density * config.fontScale;
                } else {
                    res.updateConfiguration(config, metrics);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = super.getResources();
        }
        return res;
    }

    public void setKeyboardhiding() {
        try {
            BaseActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
        }
    }

    //返回事件
    public static void goback(View view) {
        // Passes the current myActivity to ScreenManager.popActivity. The View argument is not
        // used, so any view, or null, gives the same result.
        ScreenManager.getScreenManager().popActivity(myActivity);
    }

    //跳转界面
    public static void setInt(Class<?> cls) {
        // Starts cls from myActivity with no extras.
        Intent in = new Intent(myActivity, cls);
        myActivity.startActivity(in);
    }

    //得到intent值
    public static String getInt(String key) {
        // Reads a string extra from myActivity's own launching intent, and returns null when the
        // key is absent.
        return myActivity.getIntent().getStringExtra(key);
    }

    //跳转界面并返回值
    public static void setIntFos(Class<?> cls, int requestCode) {
        // The requestCode comes back to myActivity's onActivityResult, where the caller must check
        // for it.
        Intent in = new Intent(myActivity, cls);
        myActivity.startActivityForResult(in, requestCode);
    }

    //传多个值，跳转界面
    public static void setIntPut(Class<?> cls, Map<String, String> map) {
        // Every map entry becomes a string extra, so an empty map starts cls with none.
        Intent in = new Intent(myActivity, cls);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            in.putExtra(entry.getKey(), entry.getValue());
        }
        myActivity.startActivity(in);
    }

    //传多个值，跳转界面并返回值
    public static void setIntPutfou(Class<?> cls, Map<String, String> map, int requestCode) {
        // Same as setIntPut, but the result is routed back to myActivity's onActivityResult under
        // requestCode.
        Intent in = new Intent(myActivity, cls);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            in.putExtra(entry.getKey(), entry.getValue());
        }
        myActivity.startActivityForResult(in, requestCode);
    }


    //封装一系列得到控件的方法
    public static EditText getEt(int resid) {
        // Every lookup below searches myActivity's content view. findViewById returns null for an
        // id that is not in it, and a view of another type makes the cast throw
        // ClassCastException.
        return (EditText) myActivity.findViewById(resid);
    }

    public static String getEtText(EditText et) {
        // The text is trimmed, so input made only of spaces gives an empty string.
        return et.getText().toString().trim();
    }

    public static TextView getTe(int resid) {
        return (TextView) myActivity.findViewById(resid);
    }

    public static ImageButton getImgbtn(int resid) {
        return (ImageButton) myActivity.findViewById(resid);
    }

    public static CheckBox getBox(int resid) {
        return (CheckBox) myActivity.findViewById(resid);
    }

    public static Button getBtn(int resid) {
        return (Button) myActivity.findViewById(resid);
    }

    public static ImageView getImgview(int resid) {
        return (ImageView) myActivity.findViewById(resid);
    }

    public static View getVi(int resid) {
        return myActivity.findViewById(resid);
    }

    public static Spinner getSpin(int resid) {
        return (Spinner) myActivity.findViewById(resid);
    }

    public static ScrollView getScr(int resid) {
        return (ScrollView) myActivity.findViewById(resid);
    }

    public static WebView getWeb(int resid) {
        return (WebView) myActivity.findViewById(resid);
    }

    public static LinearLayout getLine(int resid) {
        return (LinearLayout) myActivity.findViewById(resid);
    }

    public static RelativeLayout getRela(int resid) {
        return (RelativeLayout) myActivity.findViewById(resid);
    }

    public static  ListView getListview(int resid) {
        return (ListView) myActivity.findViewById(resid);
    }

}
