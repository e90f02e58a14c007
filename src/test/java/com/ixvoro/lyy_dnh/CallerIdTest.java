/*
 * Robolectric tests for the caller-ID window shown on incoming calls. A test first lets the
 * farmers tab's sync fill the cached phone list. It then fakes phone-state broadcasts and searches
 * the shadow window manager for the window that holds tv_jtdd_name. The tests check that a cached
 * farmer's call shows name, village and total bought, and that the window goes away on idle. A
 * missing number, an unknown number or an empty cache shows no window.
 */
package com.ixvoro.lyy_dnh;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** jtdd/BroadcastReceiverMgr: the caller-ID window for calls from the farmers of the local list. */
public class CallerIdTest extends ServerTestBase {

    /** The farmers tab's sync writes the caller-ID cache (TBTXL / TBTXL_PHONE). */
    private static void fillTheCache() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.fram2);
        // A seeded number appearing in TBTXL_PHONE shows that the sync has written the cache.
        waitUntil(() -> CommonMethod_Share.getFrShare(main, "TBTXL_PHONE").contains("13900000003"));
    }

    /** The phone enters a call state and broadcasts it, as the system does. */
    private static void phone(int state, String extraState, String number) {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow telephony state is set to match the broadcast, so a receiver reading either
        // one sees the same call.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling the main looper runs the receiver, and any window it adds or removes, before the
        // test looks.
        shadowOf(getMainLooper()).idle();
    }

    /** The caller-ID window among the windows shown, or null. */
    private static View callerWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Only a window containing tv_jtdd_name counts, so other windows shown during the test are
        // ignored.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.tv_jtdd_name) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aKnownFarmerRingingShowsTheWindowUntilIdle() throws Exception {
        fillTheCache();
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
        View window = callerWindow();
        assertNotNull(window);
        assertEquals("陈志强", ((TextView) window.findViewById(R.id.tv_jtdd_name)).getText().toString());
        assertEquals("李庄村", ((TextView) window.findViewById(R.id.tv_jtdd_cz)).getText().toString());
        // 20包 is this farmer's total purchases as the sync cached them.
        assertEquals("20包", ((TextView) window.findViewById(R.id.tv_jtdd_ljgm)).getText().toString());
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        assertNull(callerWindow());
    }

    @Test
    public void aSecondRingingForTheSameCallLeavesNoWindowAfterIdle() throws Exception {
        fillTheCache();
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
        // A repeated ringing broadcast for the same call must not leave a window behind once the
        // call goes idle.
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        assertNull(callerWindow());
    }

    @Test
    public void aRingingWithoutTheNumberShowsNothing() throws Exception {
        fillTheCache();
        // A null incoming number must show no window.
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, null);
        assertNull(callerWindow());
    }

    @Test
    public void anUnknownNumberShowsNothing() throws Exception {
        fillTheCache();
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13911112222");
        assertNull(callerWindow());
    }

    @Test
    public void aCallBeforeAnySyncShowsNothing() {
        // With no login and no sync the cache is empty, so even a seeded number shows nothing.
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13900000003");
        assertNull(callerWindow());
    }
}
