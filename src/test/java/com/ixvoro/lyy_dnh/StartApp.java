/*
 * Runs the app once instead of checking it. It starts StubServer and points the preferences at it,
 * grants every permission the manifest asks for, launches the launcher activity and advances past
 * the splash. It then builds whichever screen the splash started, lays it out at 480×800, draws it
 * into a bitmap, writes a PNG and prints the screen name and file path. Native graphics mode makes
 * the drawing produce real pixels.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixvoro.lyy_dnh.stub.StubServer;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in Robolectric against the server stand-in, from the manifest's launcher activity
 * through the splash to the login screen, and saves what the screen shows as target/screens/start.png.
 * Not part of the test suite: {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without ServerTestBase, the server is started here and stopped at the end.
        StubServer server = new StubServer();
        int port = server.start();
        Application app = RuntimeEnvironment.getApplication();
        CommonMethod_Share.setToShare(app, ComConstants.FWQ_IP, "127.0.0.1");
        CommonMethod_Share.setToShare(app, ComConstants.FWQ_PORT, String.valueOf(port));
        // The user grants what the splash asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent, so whichever activity the manifest names is
        // launched.
        Class<? extends Activity> splash = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(splash, launcher).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));

        Intent next = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // visible attaches the window, so the decor view can be measured and drawn.
        Activity shown = Robolectric.buildActivity(screen, next).setup().visible().get();
        View root = shown.getWindow().getDecorView();
        // Exact measure specs fix the size at 480×800, the same as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: " + screen.getSimpleName() + " shown, saved " + png.getAbsolutePath());
        server.stop();
    }
}
