/*
 * Splash screen that first asks for a set of runtime permissions through the inherited
 * requestPermission. Only when the permissionSuccess callback fires does it fade in the iv_sp
 * image over 2000 ms, then call setInt with LoginActivity and finish itself. If that callback
 * never arrives, the screen stays as it is.
 */
package com.ixvoro.lyy_dnh;

import android.Manifest;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.LinkedHashMap;

/**
 * 起始页面
 */
public class SplashActivity extends BaseActivity {

    /* 声明一个ImageView对象 */
    private ImageView iv_sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initPermission();
    }

    private void initPermission() {
        // LinkedHashMap keeps the six label and purpose pairs in insertion order; the map has six
        // group entries while the array below lists seven permissions, two of them for location.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("存储权限", "保存文档/照片等文件");
        map.put("电话权限", "读取手机识别码/软件版本等信息");
        map.put("相机权限", "拍摄照片/录像");
        map.put("位置权限", "获取用户位置信息");
        map.put("通讯录权限", "导入/保存联系人");
        map.put("短信权限", "编辑/发送短信");
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储
                Manifest.permission.READ_PHONE_STATE,//电话
                Manifest.permission.CAMERA,//相机
                Manifest.permission.ACCESS_FINE_LOCATION,//定位
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS,//通讯录
                Manifest.permission.SEND_SMS//短信
        };
        // Request code 2 is handed back to permissionSuccess, which does not check it.
        requestPermission(permissions, map, 2);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // initData runs only from here, so the animation and the move to the next screen wait for
        // the permission callback, whatever request code it carries.
        initData();
    }

    private void initData() {
        iv_sp = getImgview(R.id.iv_sp);
        /* 透明度由0到1的渐变动画 */
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        /* 设置动画的持续时间 */
        alphaAnimation.setDuration(2000);

        // The start and repeat callbacks are empty because only the end of the animation matters
        // here.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setInt(LoginActivity.class);
                // finish() closes the splash after setInt, so it does not stay open behind the
                // next screen.
                SplashActivity.this.finish();
            }
        });

        iv_sp.startAnimation(alphaAnimation);
    }

}
