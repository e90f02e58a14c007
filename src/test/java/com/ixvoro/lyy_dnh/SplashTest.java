/*
 * Launches the activity the manifest names as launcher, checks that it is SplashActivity, then
 * follows its permission flow. With nothing granted, a MyPermissionsDialog lists purposes and its
 * button requests all seven permissions. An all-denied answer switches the dialog to a prompt that
 * opens the app's settings page. With everything granted, the splash starts LoginActivity after
 * its delay and finishes.
 */
package com.ixvoro.lyy_dnh;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen: the permissions it asks for, then the fade to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * All seven are requested together, while the dialog shows six rows of purposes.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
            Manifest.permission.SEND_SMS};

    private SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void withoutPermissionsThePurposesShowAndARefusalOffersTheSettings() {
        SplashActivity splash = launch();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyPermissionsDialog);
        assertEquals(6, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lin_qxlb)).getChildCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_xyb).performClick();
        // Only the number of requested permissions is compared, not their names or order.
        assertEquals(PERMISSIONS.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);

        int[] refused = new int[PERMISSIONS.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Robolectric does not answer permission requests, so the callback is called directly with
        // request code 2 and every permission denied.
        splash.onRequestPermissionsResult(2, PERMISSIONS, refused);
        MyPermissionsDialog tips = (MyPermissionsDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, tips.findViewById(R.id.lin_szqx).getVisibility());
        assertEquals(View.GONE, tips.findViewById(R.id.btn_xyb).getVisibility());
        tips.findViewById(R.id.btn_szqx).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void withPermissionsTheSplashFadesToTheLoginScreen() {
        // The permissions are granted before launch, so the splash finds them held and shows no
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = launch();
        // This advances the main looper's clock by 2500 ms, so the delayed switch to the login
        // screen runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
