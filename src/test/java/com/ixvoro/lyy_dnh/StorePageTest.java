/*
 * Tests the store page MyMenDianActivity and the screens it opens, the logistics-code lookup and
 * statistics screens, and InfoCenterActivity's paged notices, all against the StubServer.
 * openStore logs in, loads MainActivity's home page and opens the store from its title icon. It
 * keeps MainActivity in the main field so the exit test can see both screens close. The rows
 * helper unwraps the HeaderViewListAdapter, so its counts and positions cover data rows only.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.ixvoro.lyy_dnh.message.InfoCenter;
import com.ixvoro.lyy_dnh.message.RetailerInfo;
import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.ZdyInfoExitDialog;
import com.ixvoro.lyy_dnh.zxing.view.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyMenDianActivity and what it opens (XjsmActivity, WlmCxActivity, WlmSearchActivity), and InfoCenterActivity. */
public class StorePageTest extends ServerTestBase {

    /**
     * This is set by openStore and by the notices test, and stays null in tests that build screens
     * directly.
     */
    private MainActivity main;

    /** Logs in, lets the home page load (the star comes from it) and opens the store page from the title. */
    private MyMenDianActivity openStore() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> textOf(main, R.id.tv_frag1_allusers).length() > 0);
        click(main, R.id.iv_lss);
        return Robolectric.buildActivity(MyMenDianActivity.class, nextStarted()).setup().get();
    }

    /**
     * Unlike openFrom in ServerTestBase, this also asserts that the click started the expected
     * screen.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws Exception {
        click(from, id);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The data rows of a list with the refresh header and footer. */
    private static Adapter rows(Activity activity, int id) {
        // This assumes the adapter is wrapped, as it is for a list with header or footer views; a
        // plain adapter would fail the cast.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(id)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void storePageShowsTheLoggedInStoreAndOpensItsScreens() throws Exception {
        MyMenDianActivity store = openStore();
        assertEquals("丰收农资店", textOf(store, R.id.tv_md_name));
        assertEquals(Store.RETAILER1_MOBILE, textOf(store, R.id.tv_md_phone));
        assertEquals("短信次数：本年 500 已发 0 剩余 500", textOf(store, R.id.tv_dxcs));
        assertEquals("1.0", textOf(store, R.id.tv_md_appvertion));
        assertEquals(R.drawable.xj3, shadowOf(((ImageView) store.findViewById(R.id.img_xj)).getDrawable()).getCreatedFromResId());

        click(store, R.id.iv_md_photo);
        // The photo tap passes the full image address: the server's base URL plus the photo's
        // path.
        assertEquals(server.baseUrl() + "/shop1.png", nextStarted().getStringExtra("photoUrl"));
        XjsmActivity star = open(store, R.id.tv_xjsm, XjsmActivity.class);
        String url = shadowOf((WebView) star.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the part up to t= is compared.
        assertTrue(url, url.startsWith(server.baseUrl() + "/Star.html?t="));
        // The page is fetched from the server over HTTP to check its content, because
        // Robolectric's WebView loads nothing.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("星级说明"));

        // The two arrays pair by index, so each row's click must start the screen at the same
        // position.
        int[] rows = {R.id.rl_md_xgmm, R.id.rl_md_ybwlmcx, R.id.rl_md_wlmtj, R.id.rl_md_xfcqx};
        Class<?>[] screens = {XgmmActivity.class, WlmCxActivity.class, WlmSearchActivity.class, XfcQxSetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(store, rows[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void aRetailerRecordIsNotEqualToNullOrAnotherType() {
        // RetailerInfo.equals must return false, not throw, for null and for an object of another
        // class.
        assertFalse(new RetailerInfo().equals(null));
        assertFalse(new RetailerInfo().equals("101"));
    }

    @Test
    public void hotlineAsksThenDialsTheServersNumber() throws Exception {
        MyMenDianActivity store = openStore();
        click(store, R.id.rl_md_yjzx);
        // The dialog appears only after the server's hotline reply comes back, so the test polls
        // for it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ZdyInfoExitDialog);
        assertEquals(server.store.hotline, dialogText(R.id.tv_alert));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + server.store.hotline, dial.getDataString());
    }

    @Test
    public void scannedCodeIsFoundWithItsTrace() throws Exception {
        final WlmCxActivity cx = Robolectric.buildActivity(WlmCxActivity.class).setup().get();
        View field = cx.findViewById(R.id.et_lxcx);
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at the field's right end (x = width − 1, y = 5) starts the scanner, as the
        // next started screen shows.
        field.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, field.getWidth() - 1, 5, 0));
        Intent scan = nextStarted();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer is delivered by hand under the extra named result, and the field
        // then shows it.
        shadowOf(cx).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "A100000001"));
        assertEquals("A100000001", textOf(cx, R.id.et_lxcx));

        click(cx, R.id.btn_lxcx);
        waitUntil(() -> "A100000001".equals(textOf(cx, R.id.tv_lxcx_wlm)));
        assertEquals("金苗除草剂 100ml", textOf(cx, R.id.tv_lxcx_cpname));
        // The trace list holds three rows for this code, and the result area becomes visible once
        // the answer arrives.
        assertEquals(3, ((ListView) cx.findViewById(R.id.lv_lxcx_info)).getAdapter().getCount());
        assertEquals(View.VISIBLE, cx.findViewById(R.id.sv_lxcx_wlm).getVisibility());
    }

    @Test
    public void unknownCodeShowsTheServersReason() throws Exception {
        final WlmCxActivity cx = Robolectric.buildActivity(WlmCxActivity.class).setup().get();
        type(cx, R.id.et_lxcx, "Z999999999");
        click(cx, R.id.btn_lxcx);
        waitUntil(() -> "未查询到该物流码的信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, cx.findViewById(R.id.sv_lxcx_wlm).getVisibility());
    }

    @Test
    public void malformedCodeIsToastedAndNotSent() {
        WlmCxActivity cx = Robolectric.buildActivity(WlmCxActivity.class).setup().get();
        // This code is refused on the screen itself: the toast appears at once and no loading
        // dialog is ever shown, so no request goes out.
        type(cx, R.id.et_lxcx, "A12345678X");
        click(cx, R.id.btn_lxcx);
        assertEquals("输入的物流码为空或有问题，请检查后重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shipmentStatisticsOverARange() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        // The change is made before WlmSearchActivity is built, so its first query already sees
        // it.
        server.store.shipments.get(0).lstSubInfo.get(0).IsDelete = "2";
        final WlmSearchActivity search = Robolectric.buildActivity(WlmSearchActivity.class).setup().get();
        // The five codes fall into two shipment rows, and the first row shows its remark.
        waitUntil(() -> "5".equals(textOf(search, R.id.tv_wlmsea_count)));
        ListView list = search.findViewById(R.id.lv_lscx_jg);
        assertEquals(2, rows(search, R.id.lv_lscx_jg).getCount());
        assertEquals(View.VISIBLE, rows(search, R.id.lv_lscx_jg).getView(0, null, list).findViewById(R.id.ll_remark).getVisibility());
        GridView codes = rows(search, R.id.lv_lscx_jg).getView(1, null, list).findViewById(R.id.zdygv_wlmsearch_item);
        assertEquals("B200000001", ((TextView) codes.getAdapter().getView(0, null, codes)).getText().toString());
        // Each code's state follows it in brackets, as in the second cell of row 1 and the first
        // cell of row 0.
        assertEquals("B200000002(已调出)", ((TextView) codes.getAdapter().getView(1, null, codes)).getText().toString());
        codes = rows(search, R.id.lv_lscx_jg).getView(0, null, list).findViewById(R.id.zdygv_wlmsearch_item);
        assertEquals("A100000001(异常码)", ((TextView) codes.getAdapter().getView(0, null, codes)).getText().toString());

        // A range in 2000 holds none of the seeded shipments, so the count drops to 0 and the
        // empty view shows.
        type(search, R.id.et_lscx_awdsj_kssj, "2000-1-1");
        type(search, R.id.et_lscx_awdsj_jssj, "2000-12-31");
        click(search, R.id.btn_lscx_lss_cx);
        waitUntil(() -> "0".equals(textOf(search, R.id.tv_wlmsea_count)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_slcx_wnr).getVisibility());
    }

    @Test
    public void noticesLoadOverTwoPagesAndRefreshToTheFirst() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final InfoCenterActivity info = open(main, R.id.rl_infocenter, InfoCenterActivity.class);
        // The first page holds ten notices, newest first, so row 0 is the twelfth.
        waitUntil(() -> rows(info, R.id.infocenter_list).getCount() == 10);
        ListView list = info.findViewById(R.id.infocenter_list);
        View newest = rows(info, R.id.infocenter_list).getView(0, null, list);
        assertEquals("通知12", ((TextView) newest.findViewById(R.id.tv_infocenter_item_shzx)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_infocenter_item_state).getVisibility());
        assertEquals(View.GONE, rows(info, R.id.infocenter_list).getView(6, null, list)
                .findViewById(R.id.tv_infocenter_item_state).getVisibility());

        // A load-more that fails is asked for again by the next one.
        CommonMethod_Share.setToShare(info, ComConstants.FWQ_PORT, "1");
        click(info, R.id.xlistview_footer_content);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("访问网络错误"));
        CommonMethod_Share.setToShare(info, ComConstants.FWQ_PORT, String.valueOf(server.port()));
        click(info, R.id.xlistview_footer_content);
        // Twelve rows (10 + 2) show that the failed second page was requested again, not skipped.
        waitUntil(() -> rows(info, R.id.infocenter_list).getCount() == 12);
        // Item 11 is the oldest notice and the last row of the second page.
        assertEquals("通知1", ((InfoCenter) rows(info, R.id.infocenter_list).getItem(11)).Title);

        // Pull down to refresh: back to the first page.
        long t = SystemClock.uptimeMillis();
        // A touch down at the top and a 600-pixel downward move pull out the refresh header.
        // Releasing reloads page one, so the list drops back to ten rows.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
        waitUntil(() -> rows(info, R.id.infocenter_list).getCount() == 10);
    }

    @Test
    public void exitAsksThenClosesTheScreens() throws Exception {
        MyMenDianActivity store = openStore();
        click(store, R.id.rl_md_exit);
        assertEquals("确定要退出吗？", dialogText(R.id.tv_alert));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming exit finishes both the store page and the MainActivity below it.
        assertTrue(store.isFinishing());
        assertTrue(main.isFinishing());
    }
}
