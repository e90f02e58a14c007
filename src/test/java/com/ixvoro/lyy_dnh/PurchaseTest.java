/*
 * Drives purchase registration through MainActivity's fourth tab and GmdjActivity against the
 * StubServer, and checks both the records the server keeps and what the screens show. Requests
 * answer on background threads, so checks on their outcome go through waitUntil, which idles the
 * main looper between polls. openRegistrationTab also runs AADNHService to fill the local farmer
 * list, which lets a typed phone number fill in the name and village. The scanner test gives
 * MipcaActivityCapture a preview frame built from a QR code and hands the capture screen's result
 * back by hand.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords;
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.zxing.view.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Purchase registration (RcdjFrag), the scanner and the registration records (LookDjjlFrag), in Frag_4 and GmdjActivity. */
public class PurchaseTest extends ServerTestBase {

    /** Logs in, lets the background sync fill the local farmer list, and opens the registration tab. */
    private MainActivity openRegistrationTab(String mobile, String password) throws Exception {
        loginAs(mobile, password);
        // Building the service with create runs its onCreate, which starts the background sync for
        // the logged-in retailer.
        Robolectric.buildService(AADNHService.class).create();
        // it starts AATXLService once the list is saved
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the home page's user total means its requests have answered before the tab
        // is switched.
        waitUntil(() -> textOf(main, R.id.tv_frag1_allusers).length() > 0);
        click(main, R.id.fram4);
        return main;
    }

    private GmdjActivity openGmdj() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        return Robolectric.buildActivity(GmdjActivity.class).setup().get();
    }

    private GmdjActivity openRecords() throws Exception {
        GmdjActivity gmdj = openGmdj();
        click(gmdj, R.id.tv_frag4_lookdjjl);
        ListView list = gmdj.findViewById(R.id.lv_lookdjjl_ry);
        // header, 5 seeded purchases of the last 30 days, footer
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        return gmdj;
    }

    @Test
    public void purchaseByCountIsListedAndTheTotalGrows() throws Exception {
        MainActivity main = openRegistrationTab(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        type(main, R.id.et_rcdj_phone, "13900000001");
        assertEquals("王建国", textOf(main, R.id.et_rcdj_name));
        assertEquals("红花村", textOf(main, R.id.et_rcdj_cz));
        // The seeded purchases give this farmer a total of 210. After the purchase of 2 below it
        // reads 610, a rise of 400.
        waitUntil(() -> "210包".equals(textOf(main, R.id.tv_rcdj_ljgm)));
        type(main, R.id.et_rcdj_gml, "2");
        // Tapping the unit label opens a popup of units, and the tv_pop_jian choice sets the unit
        // that the server keeps as ProductUnit.
        click(main, R.id.tv_rcdjfrag_gml);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_jian).performClick();
        click(main, R.id.btn_rcdj_tj);
        waitUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The server appends each new record, so the last element is the one made by this
        // submission.
        T_FarmerBuyRecords kept = server.store.buyRecords.get(server.store.buyRecords.size() - 1);
        assertEquals("1001", kept.FarmerID);
        assertEquals(2, kept.BuyCount);
        assertEquals("件", kept.ProductUnit);

        type(main, R.id.et_rcdj_phone, "13900000001");
        waitUntil(() -> "610包".equals(textOf(main, R.id.tv_rcdj_ljgm)));
        click(main, R.id.tv_frag4_lookdjjl);
        ListView records = main.findViewById(R.id.lv_lookdjjl_ry);
        // This is one more than in openRecords: the header, six purchases and the footer. Position
        // 1 is the first data row and holds the new purchase.
        waitUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 8);
        T_FarmerBuyRecords first = (T_FarmerBuyRecords) records.getAdapter().getItem(1);
        assertEquals(kept.ID, first.ID);
    }

    @Test
    public void purchaseByTwoCodesOneScanned() throws Exception {
        MainActivity main = openRegistrationTab(Store.RETAILER2_MOBILE, Store.RETAILER2_PASSWORD);
        // The second retailer has no farmer with this phone, so the other fields are typed by
        // hand.
        type(main, R.id.et_rcdj_phone, "13911112222");
        type(main, R.id.et_rcdj_name, "新农户");
        type(main, R.id.et_rcdj_cz, "东夏村");
        type(main, R.id.et_rcdj_ms, "40");
        type(main, R.id.et_rcdj_wlm, "A100000002");
        click(main, R.id.btn_tjwlm);
        // One code added by hand makes the count 1, and the scanned code below makes it 2.
        assertEquals("1件", textOf(main, R.id.tv_gmjs));

        click(main, R.id.img_sys);
        Intent scan = nextStarted();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        // The preview surface comes up, the camera starts, and its next preview frame shows a QR code.
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric creates no real surface, so each callback the screen registered on the fake
        // holder is invoked directly.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's preview size, so the decoder reads it with the
        // dimensions it expects.
        shadowOf(camera).invokePreviewCallback(qrFrame("B200000001", size.width, size.height));
        // The count of 2 includes the code added before the scanner opened, so the codes already
        // entered reach the scanner.
        waitUntil(() -> "已扫描2件".equals(textOf(capture, R.id.textview_title)));
        click(capture, R.id.btn_tob);
        // Robolectric does not route a finished activity's result back, so the capture screen's
        // result is handed to MainActivity with the original scan intent.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("2件", textOf(main, R.id.tv_gmjs));

        click(main, R.id.btn_rcdj_tj);
        waitUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        T_FarmerBuyRecords kept = server.store.buyRecords.get(server.store.buyRecords.size() - 1);
        assertEquals("13911112222", kept.Mobile);
        assertEquals(2, kept.BuyCount);
        // The new farmer is made on the server and the local list syncs: the phone now fills the name.
        waitUntil(() -> {
            type(main, R.id.et_rcdj_phone, "13911112222");
            return "新农户".equals(textOf(main, R.id.et_rcdj_name));
        });
        waitUntil(() -> "2包".equals(textOf(main, R.id.tv_rcdj_ljgm)));
    }

    /** NV21 frame (luminance plane, then neutral chroma) showing the text as a QR code. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is encoded at the full frame size, so each matrix cell maps to one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 holds a full-size luminance plane plus chroma at half that size. For 640×480 that
        // is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is the neutral chroma value; the loop below overwrites the luminance bytes.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become 0 (black) and light ones 255 (white); BitMatrix.get takes x
                // first.
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void countZeroSendsNothing() throws Exception {
        GmdjActivity gmdj = openGmdj();
        int before = server.store.buyRecords.size();
        type(gmdj, R.id.et_rcdj_phone, "13900000002");
        type(gmdj, R.id.et_rcdj_name, "刘秀英");
        type(gmdj, R.id.et_rcdj_cz, "红花村");
        type(gmdj, R.id.et_rcdj_ms, "12");
        type(gmdj, R.id.et_rcdj_gml, "0");
        click(gmdj, R.id.btn_rcdj_tj);
        // The toast is checked right after the click, because the refusal comes from a check on
        // the screen before any request.
        assertEquals("购买量不能是0！", ShadowToast.getTextOfLatestToast());
        // The pause gives any request that went out time to reach the server before the count is
        // compared.
        Thread.sleep(200);
        assertEquals(before, server.store.buyRecords.size());
    }

    @Test
    public void pagingPastTheLastRowSaysNoMore() throws Exception {
        GmdjActivity gmdj = openRecords();
        ListView list = gmdj.findViewById(R.id.lv_lookdjjl_ry);
        // The footer click asks for the next page, but all five rows are already shown, so the
        // count stays at 7.
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> "没有更多内容了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void recordRowsOpenTheirDetails() throws Exception {
        T_FarmerMeeting meeting = new T_FarmerMeeting();
        // RetailerID 101 matches the ID that the first retailer's login returns. The meeting is
        // added before the screen opens, so the first load includes it.
        meeting.RetailerID = 101;
        meeting.AddTime = Store.now();
        meeting.MeetingName = "红花村农民会";
        meeting.AllMu = 30;
        server.store.farmerMeetings.add(meeting);
        GmdjActivity gmdj = openRecords();
        ListView list = gmdj.findViewById(R.id.lv_lookdjjl_ry);
        shadowOf(list).performItemClick(1);
        Intent detail = nextStarted();
        assertEquals(LookDjjlRcdjXqActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("farmerID"));

        click(gmdj, R.id.btn_lookdjjl_sndh);
        // The three rows are the header, one meeting and the footer.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        Intent big = nextStarted();
        assertEquals(SndhActivity.class.getName(), big.getComponent().getClassName());
        // The single big meeting listed is the store's second entry, and its ID travels as sndhID.
        assertEquals(String.valueOf(server.store.bigMeetings.get(1).ID), big.getStringExtra("sndhID"));

        click(gmdj, R.id.btn_lookdjjl_nmh);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        LookDjNmhActivity nmh = Robolectric.buildActivity(LookDjNmhActivity.class, nextStarted()).setup().get();
        assertEquals("30亩", textOf(nmh, R.id.tv_nmh_ljms));
    }
}
