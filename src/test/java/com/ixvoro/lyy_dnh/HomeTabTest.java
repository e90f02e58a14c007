/*
 * Checks MainActivity's home tab against data held in server.store: the counts, ranking, village
 * list, slide show and both tickers, plus the screens its shortcuts and tickers start. openHome
 * logs in, builds MainActivity and waits for the farmer count to have text, which marks the home
 * reply as applied. One test points the app at a local HttpServer that answers with an empty body.
 * It checks that the error dialog appears and that exactly one request is made. Another test adds
 * a farmer to the store and returns a result so that the figures reload.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.message.T_FarmerRecords;
import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.MyAlertDialog;
import com.ixvoro.lyy_dnh.view.SlideShowView;
import com.ixvoro.lyy_dnh.view.VerticalTextview;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's home tab (Frag_1), filled from GetIndexPageInfo. */
public class HomeTabTest extends ServerTestBase {

    private MainActivity openHome() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The farmer-count field stays empty until the home reply is applied, so any text there
        // means the tab has been filled.
        waitUntil(() -> textOf(main, R.id.tv_frag1_allusers).length() > 0);
        return main;
    }

    @Test
    public void homeFiguresComeFromTheServer() throws Exception {
        MainActivity main = openHome();
        // MainActivity.iv_lss is static. Its drawable is compared by the resource id it was
        // created from.
        assertEquals(R.drawable.xing3, shadowOf(MainActivity.iv_lss.getDrawable()).getCreatedFromResId());
        assertEquals("6人", textOf(main, R.id.tv_frag1_allusers));
        assertEquals("第1名", textOf(main, R.id.tv_frag1_pm));
        assertEquals("3个", textOf(main, R.id.tv_frag1_czs));
        // One row a village, with its farmers.
        ListView villages = main.findViewById(R.id.lv_frag1_xq);
        // One row per village, matching the village count of 3 asserted above.
        assertEquals(3, villages.getAdapter().getCount());
        // SlideShowView.map is a static field, so its size reflects the latest load, which must
        // hold three entries.
        assertEquals(3, SlideShowView.map.size());
        // The SMS ticker and the big meeting in progress.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_frag1_msg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_frag1_sndh).getVisibility());
    }

    @Test
    public void meetingTickerOpensTheMeeting() throws Exception {
        MainActivity main = openHome();
        VerticalTextview ticker = main.findViewById(R.id.tv_frag1_vtv);
        TextView shown = (TextView) ticker.getCurrentView();
        // The meeting ticker shows a fixed prefix followed by the name of the first big meeting in
        // the store.
        assertEquals("势能大会签到表——" + server.store.bigMeetings.get(0).MeetingName, shown.getText().toString());
        ticker.performClick();
        Intent open = nextStarted();
        assertEquals(SndhActivity.class.getName(), open.getComponent().getClassName());
        // The meeting id travels as a String extra, so the numeric ID is compared through
        // String.valueOf.
        assertEquals(String.valueOf(server.store.bigMeetings.get(0).ID), open.getStringExtra("sndhID"));
    }

    @Test
    public void aMessageWithAShortFirstWordIsShownWhole() throws Exception {
        // Set before the home tab loads. The ticker shows only the part before the space, on a new
        // line after the recipient count, and the click passes that same part on.
        server.store.smsBatches.get(0).MsgContent = "新品到店 张三";
        MainActivity main = openHome();
        VerticalTextview ticker = main.findViewById(R.id.vtv_frag1_msg);
        assertTrue(((TextView) ticker.getCurrentView()).getText().toString().endsWith("人\n新品到店"));
        ticker.performClick();
        assertEquals("新品到店", nextStarted().getStringExtra("msgContent"));
    }

    @Test
    public void anEmptyReplyIsReportedNotRequestedAgain() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        final AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free port. The handler counts each request and replies
        // 200 with no body, because -1 means no content.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // The app is pointed at this server by saving its port under ComConstants.FWQ_PORT in
            // shared preferences before MainActivity is built.
            CommonMethod_Share.setToShare(RuntimeEnvironment.getApplication(), ComConstants.FWQ_PORT,
                    String.valueOf(empty.getAddress().getPort()));
            Robolectric.buildActivity(MainActivity.class).setup();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
            // An empty reply is reported with the timeout dialog, and asked staying at 1 shows the
            // request was not repeated.
            assertEquals("访问超时，请重试！", dialogText(R.id.tv_alert));
            assertEquals(1, asked.get());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            empty.stop(0);
        }
    }

    @Test
    public void shortcutsStartTheirScreens() throws Exception {
        MainActivity main = openHome();
        // The two arrays pair up by index: each shortcut must start the screen at the same
        // position in screens.
        int[] shortcuts = {R.id.ll_frag1_newaddhy, R.id.ll_frag1_paydj, R.id.ll_frag1_qfmsg,
                R.id.ll_frag1_searchwlm, R.id.ll_frag1_gmdj, R.id.ll_frag1_zjs};
        Class<?>[] screens = {AddDnhdaActivity.class, NmhActivity.class, QfMsgActivity.class,
                HuiYiActivity.class, GmdjActivity.class, ZjsActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            click(main, shortcuts[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void aFarmerAddedFromHomeReloadsTheFigures() throws Exception {
        final MainActivity main = openHome();
        click(main, R.id.ll_frag1_newaddhy);
        Intent add = nextStarted();
        T_FarmerRecords farmer = new T_FarmerRecords();
        farmer.RetailerID = 101;
        farmer.FarmerID = "1999";
        farmer.Village = "新村";
        // A farmer for retailer 101 in a new village raises the farmer count from 6 to 7 and the
        // village count from 3 to 4.
        farmer.AddTime = Store.now();
        server.store.farmers.add(farmer);
        // RESULT_OK from the add screen makes the home tab ask the server again, and that is when
        // the new farmer is counted.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitUntil(() -> "7人".equals(textOf(main, R.id.tv_frag1_allusers)));
        assertNotNull(main.findViewById(R.id.lv_frag1_xq));
        assertEquals("4个", textOf(main, R.id.tv_frag1_czs));
    }
}
