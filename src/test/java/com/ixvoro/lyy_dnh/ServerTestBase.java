package com.ixvoro.lyy_dnh;

import com.ixvoro.lyy_dnh.stub.StubServer;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in for each test and points the app at it through FWQ_IP / FWQ_PORT. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        int port = server.start();
        CommonMethod_Share.setToShare(RuntimeEnvironment.getApplication(), ComConstants.FWQ_IP, "127.0.0.1");
        CommonMethod_Share.setToShare(RuntimeEnvironment.getApplication(), ComConstants.FWQ_PORT, String.valueOf(port));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the background requests finish and their results post back, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        for (int i = 0; i < 400 && !met; i++) {
            shadowOf(getMainLooper()).idle();
            met = condition.call();
            if (!met) {
                Thread.sleep(25);
            }
        }
        assertTrue("condition not met in time", met);
    }

    /** Waits for a screen to be started and returns that intent. */
    protected static Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The text of a view in the dialog shown last. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String textOf(Activity activity, int id) {
        return textOf(activity.getWindow().getDecorView(), id);
    }

    /** Row i of a list's adapter (header rows skipped), bound to a new view. */
    protected static View row(Activity activity, int listId, int i) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Taps row i of a list (header rows skipped). */
    protected static void clickRow(Activity activity, int listId, int i) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(row(activity, listId, i), i + list.getHeaderViewsCount(), 0);
    }

    /** Rows of a list's adapter, header and footer rows left out. */
    protected static int rowCount(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits until the dialog shown last (a screen's loading dialog) has closed: its chain of requests is answered. */
    protected static void waitLoaded() throws Exception {
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks a view in the dialog shown last. */
    protected static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks a view in the popup window shown last. */
    protected static void popupClick(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Logs in through LoginActivity as a user does and returns the screen it opens. */
    protected static Intent loginAs(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, user);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login_dl);
        return nextStarted();
    }

    /** Clicks the view and builds the screen the click starts. */
    protected static <T extends Activity> T openFrom(Activity from, int id, Class<T> cls) throws Exception {
        click(from, id);
        return Robolectric.buildActivity(cls, nextStarted()).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it, which then resumes. */
    protected static void returnResult(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
    }
}
