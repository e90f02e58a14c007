/*
 * Robolectric tests, run against the stub server, for the farmers tab, the add, edit and detail
 * screens, the background sync services and the contacts picker. Most tests log in as the first
 * retailer and wait in openFarmers until the sync has saved six farmers to the local table and the
 * tab shows 共6人. local reads that table, and names reads what the list shows. One test holds the
 * server store's monitor so that the server answers only after the test has seen a given state.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.message.T_FarmerRecords;
import com.ixvoro.lyy_dnh.stub.PhoneContactsProvider;
import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The farmers tab (Frag_2), adding, editing and viewing farmers, the background sync and the contacts picker. */
public class FarmersTest extends ServerTestBase {

    /**
     * The local farmer table (Dnh_DBtable), in its order. Read on AsyncTask's serial executor, after any queued
     * CommonClass.SaveDnh: DBTableUtil closes the shared connection after each use, so reads must not overlap a write.
     */
    private static List<FarmerSyncInfo> local() throws Exception {
        // A FutureTask lets the read run on the serial executor while still handing its result
        // back to the test thread.
        FutureTask<List<FarmerSyncInfo>> read = new FutureTask<List<FarmerSyncInfo>>(() -> {
            List<FarmerSyncInfo> list = new ArrayList<FarmerSyncInfo>();
            for (Map<String, String> row : new DBTableUtil(RuntimeEnvironment.getApplication())
                    .find(DBHelper.Dnh_DBtable, DBHelper.Dnh_DBtabname, null, null)) {
                // Each row keeps the whole farmer as JSON in its syncData column.
                list.add(GsonUtil.GsonToBean(row.get("syncData"), FarmerSyncInfo.class));
            }
            return list;
        });
        AsyncTask.SERIAL_EXECUTOR.execute(read);
        // get blocks until the queued saves ahead of the read, and then the read itself, have run.
        return read.get();
    }

    /** The names the farmers list shows, top down. */
    private static List<String> names(MainActivity main) {
        ListView list = main.findViewById(R.id.frag2_list);
        List<String> names = new ArrayList<String>();
        // Header and footer rows are skipped, so the list holds only the farmers.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((FarmerSyncInfo) list.getItemAtPosition(i)).RealName);
        }
        return names;
    }

    /** Logs in as the first retailer and opens the farmers tab; returns once its sync has saved the list. */
    private MainActivity openFarmers() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.fram2);
        // Both the table and the count label must show six, because the screen and the save can
        // finish in either order.
        waitUntil(() -> local().size() == 6 && "共6人".equals(textOf(main, R.id.tv_frag2_rs)));
        return main;
    }

    /** Pulls the list down past its header and lets go. */
    private static void pull(ListView list) {
        // All three events go straight to the list's onTouchEvent, pressing at y 0 and releasing
        // at y 1000.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
    }

    /** Presses the right-hand button of the dialog shown last. */
    private static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Idling runs whatever the button posts before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Opens a farmer's details (DnhXqActivity) and waits for them. */
    private static DnhXqActivity details(String farmerId, String mobile) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DnhXqActivity.class).putExtra("hyID", farmerId);
        final DnhXqActivity xq = Robolectric.buildActivity(DnhXqActivity.class, intent).setup().get();
        waitUntil(() -> mobile.equals(textOf(xq, R.id.tv_dnhxq_phone)));
        return xq;
    }

    @Test
    public void theSyncFillsTheList() throws Exception {
        MainActivity main = openFarmers();
        assertEquals(Arrays.asList("王建国", "刘秀英", "陈志强", "赵桂兰", "孙满仓", "周小麦"), names(main));
        // The local table keeps the server's order, so its first entry is farmer 1001.
        assertEquals("1001", local().get(0).FarmerID);
        assertTrue(CommonMethod_Share.getFrShare(main, "TBTXL_PHONE").contains("13900000006"));
        // The adapter has a header row at position 0, so position 1 is the first farmer, 王建国,
        // whose number the dial intent carries.
        ListView list = main.findViewById(R.id.frag2_list);
        // A row's dial area dials its full number; the row opens the farmer's details.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_hytxl_item_ddh).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        // Position 3 is the third farmer, 陈志强, with ID 1003.
        list.performItemClick(null, 3, 0);
        Intent open = nextStarted();
        assertEquals(DnhXqActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1003", open.getStringExtra("hyID"));
    }

    @Test
    public void serverChangesShowAfterARefresh() throws Exception {
        final MainActivity main = openFarmers();
        ListView list = main.findViewById(R.id.frag2_list);
        // A changed farmer comes by time; the digests then match and the check sends no list.
        synchronized (server.store) {
            // The rename is made under the store's monitor, so the server cannot answer while it
            // is half done.
            T_FarmerRecords f = server.store.farmer("1002");
            f.RealName = "刘秀兰";
            server.store.touch(f);
        }
        // It takes its old entry's place: the list the time sync leaves has it once. The server is held between
        // looks (store.wait lets it answer), so the check's answer comes only after that list is seen.
        synchronized (server.store) {
            pull(list);
            waitUntil(() -> {
                if (names(main).contains("刘秀兰")) {
                    return true;
                }
                // wait releases the monitor for up to 25 ms so the server can answer, then takes
                // it back before the next look.
                server.store.wait(25);
                return false;
            });
            // Still six people: the changed farmer replaced its old entry instead of being added.
            assertEquals("共6人", textOf(main, R.id.tv_frag2_rs));
        }
        waitUntil(() -> "刘秀兰".equals(local().get(1).RealName));
        assertEquals(6, local().size());
        // A farmer gone from the server changes no stamp: the digests differ and the whole list replaces the local one.
        synchronized (server.store) {
            server.store.farmers.remove(server.store.farmer("1006"));
        }
        pull(list);
        waitUntil(() -> local().size() == 5 && "共5人".equals(textOf(main, R.id.tv_frag2_rs)));
        assertTrue(!names(main).contains("周小麦"));
    }

    @Test
    public void anotherRetailerStartsWithoutTheFirstOnesFarmers() throws Exception {
        openFarmers();
        loginAs(Store.RETAILER2_MOBILE, Store.RETAILER2_PASSWORD);
        // Logging in as the second retailer leaves the local table empty, so the first retailer's
        // farmers do not carry over.
        assertEquals(0, local().size());
    }

    @Test
    public void theSyncServiceStopsWhenTheServerCannotBeReached() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 gives a free port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        CommonMethod_Share.setToShare(RuntimeEnvironment.getApplication(), ComConstants.FWQ_PORT, String.valueOf(closedPort));
        AADNHService service = Robolectric.buildService(AADNHService.class).create().get();
        // The service must stop itself once its request cannot connect.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFarmerRecordIsNotEqualToNullOrAnotherType() {
        assertFalse(new FarmerSyncInfo().equals(null));
        assertFalse(new FarmerSyncInfo().equals("1001"));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        final MainActivity main = openFarmers();
        // 李庄 matches two farmers by village; 陈志强, for one, lives in 李庄村.
        type(main, R.id.et_frag2_search, "李庄");
        click(main, R.id.btn_frag2_search);
        waitUntil(() -> names(main).equals(Arrays.asList("陈志强", "赵桂兰")));
        assertEquals("共2人", textOf(main, R.id.tv_frag2_rs));
        // A term such as 12亩 matches by mu, leaving only 刘秀英.
        type(main, R.id.et_frag2_search, "12亩");
        click(main, R.id.btn_frag2_search);
        waitUntil(() -> names(main).equals(Arrays.asList("刘秀英")));
    }

    @Test
    public void theOrdersSortTheList() throws Exception {
        final MainActivity main = openFarmers();
        click(main, R.id.et_frag2_order);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // tv_pop_mu sorts by mu and sets the order field's text to 按亩数; tv_pop_buycount then gives
        // a different order.
        popup.getContentView().findViewById(R.id.tv_pop_mu).performClick();
        waitUntil(() -> names(main).equals(Arrays.asList("陈志强", "王建国", "孙满仓", "周小麦", "刘秀英", "赵桂兰")));
        assertEquals("按亩数", textOf(main, R.id.et_frag2_order));
        click(main, R.id.et_frag2_order);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_pop_buycount).performClick();
        waitUntil(() -> names(main).equals(Arrays.asList("王建国", "陈志强", "刘秀英", "孙满仓", "周小麦", "赵桂兰")));
    }

    @Test
    public void aNewFarmerShowsAfterTheSync() throws Exception {
        final MainActivity main = openFarmers();
        click(main, R.id.tv_frag2_add);
        Intent addIntent = nextStarted();
        AddDnhdaActivity add = Robolectric.buildActivity(AddDnhdaActivity.class, addIntent).setup().get();
        type(add, R.id.et_add_phone, "13900000009");
        type(add, R.id.et_add_name, "钱新田");
        type(add, R.id.et_add_cz, "新村");
        type(add, R.id.et_add_ms, "16");
        click(add, R.id.btn_add_sure);
        waitUntil(() -> "添加成功".equals(dialogText(R.id.tv_alert)));
        // The new farmer is the seventh of retailer 101's farmers on the server.
        assertEquals("新村", server.store.farmersOf("101").get(6).Village);
        // The add starts AADNHService, which syncs and saves the list, then starts AATXLService (the caller-ID cache).
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AADNHService.class.getName(), sync.getComponent().getClassName());
        // The service is created by hand from the intent that the add started.
        Robolectric.buildService(AADNHService.class, sync).create();
        final Intent[] txl = new Intent[1];
        // AATXLService is started only once the sync has finished, so its intent is polled for;
        // the array lets the lambda hand the intent out.
        waitUntil(() -> (txl[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(AATXLService.class.getName(), txl[0].getComponent().getClassName());
        assertEquals("钱新田", local().get(6).RealName);
        Robolectric.buildService(AATXLService.class, txl[0]).create().startCommand(0, 1);
        waitUntil(() -> CommonMethod_Share.getFrShare(main, "TBTXL_PHONE").contains("13900000009"));
        // "完成" closes the screen; the tab reloads.
        pressOk();
        assertTrue(add.isFinishing());
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitUntil(() -> "共7人".equals(textOf(main, R.id.tv_frag2_rs)) && names(main).contains("钱新田"));
    }

    @Test
    public void anExistingPhoneShowsTheDialogAndSendsNothing() throws Exception {
        openFarmers();
        AddDnhdaActivity add = Robolectric.buildActivity(AddDnhdaActivity.class).setup().get();
        // Typing a known phone number is enough to raise the dialog, before any submit.
        type(add, R.id.et_add_phone, "13900000002");
        assertTrue(dialogText(R.id.tv_alert).startsWith("该农户档案已存在！\n手机号：13900000002\n姓名：刘秀英"));
        // The server still holds only its eight seeded farmers.
        assertEquals(8, server.store.farmers.size());
        // "修改" edits that farmer; its empty remark goes along as "" and the save succeeds.
        pressOk();
        // The "修改" button on the dialog starts XgDnhActivity for the existing farmer.
        Intent edit = nextStarted();
        assertEquals(XgDnhActivity.class.getName(), edit.getComponent().getClassName());
        XgDnhActivity xg = Robolectric.buildActivity(XgDnhActivity.class, edit).setup().get();
        type(xg, R.id.et_xg_ms, "14");
        click(xg, R.id.btn_xg_sure);
        waitUntil(xg::isFinishing);
        assertEquals(14, server.store.farmer("1002").Mu);
        assertEquals("", server.store.farmer("1002").Remark);
    }

    @Test
    public void editingFromTheDetailsSavesAndReloads() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        final DnhXqActivity xq = details("1003", "13900000003");
        click(xq, R.id.btn_bj);
        Intent edit = nextStarted();
        // The farmer's remark reaches the edit screen as an intent extra.
        assertEquals("种粮大户", edit.getStringExtra("remark"));
        XgDnhActivity xg = Robolectric.buildActivity(XgDnhActivity.class, edit).setup().get();
        type(xg, R.id.et_xg_ms, "55");
        click(xg, R.id.btn_xg_sure);
        waitUntil(xg::isFinishing);
        assertEquals(55, server.store.farmer("1003").Mu);
        // The edit screen's own result intent is passed back, so the details screen can reload
        // from it.
        shadowOf(xq).receiveResult(edit, Activity.RESULT_OK, shadowOf(xg).getResultIntent());
        waitUntil(() -> "55亩".equals(textOf(xq, R.id.tv_dnhxq_ms)));
    }

    @Test
    public void theDetailsShowCallAndPurchaseRecords() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        DnhXqActivity xq = details("1001", "13900000001");
        assertEquals("王建国", textOf(xq, R.id.title_text));
        assertEquals("最后一次通话时间：" + Store.time(0, "11:00:00"), textOf(xq, R.id.tv_dnhxq_lastthtime));
        assertEquals("210包", textOf(xq, R.id.tv_dnhxq_ljpaysl));
        assertEquals("10盒", textOf(xq, R.id.tv_dnhxq_lastpaysl));
        assertEquals("60分", textOf(xq, R.id.tv_dnhxq_jf));
        assertEquals("备注：\n老客户", textOf(xq, R.id.tv_dnhxq_remark));
        click(xq, R.id.rl_dnhxq_thjlxq);
        ThRecordActivity calls = Robolectric.buildActivity(ThRecordActivity.class, nextStarted()).setup().get();
        ListView callList = calls.findViewById(R.id.threcord_list);
        assertEquals(2 + 2, callList.getCount()); // two calls between the header and footer rows
        click(xq, R.id.rl_dnhxq_ljgm);
        final LookDjjlRcdjXqActivity buys = Robolectric.buildActivity(LookDjjlRcdjXqActivity.class, nextStarted()).setup().get();
        waitUntil(() -> "王建国的购买记录".equals(textOf(buys, R.id.title_text)));
        assertEquals(2, ((ListView) buys.findViewById(R.id.lv_lookdjjlrcdjxq_list)).getCount());
    }

    @Test
    public void txlActivityReturnsThePickedContact() throws Exception {
        // Registers PhoneContactsProvider under ContactsContract.AUTHORITY, so the picker's query
        // reaches it.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues contact = new ContentValues();
        contact.put(Phone.DISPLAY_NAME, "钱新田");
        contact.put(Phone.NUMBER, "+86 139-0000-0099");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, contact);
        AddDnhdaActivity add = Robolectric.buildActivity(AddDnhdaActivity.class).setup().get();
        click(add, R.id.ll_add_dnhda_txl);
        Intent pick = nextStarted();
        TxlActivity txl = Robolectric.buildActivity(TxlActivity.class, pick).setup().get();
        ((ListView) txl.findViewById(R.id.sortlist)).performItemClick(null, 0, 0);
        // Picking row 0, the only contact, finishes the picker.
        assertTrue(txl.isFinishing());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(txl).getResultIntent());
        assertEquals("钱新田", textOf(add, R.id.et_add_name));
        // The stored number +86 139-0000-0099 comes back as 13900000099, without the country code,
        // spaces and dashes.
        assertEquals("13900000099", textOf(add, R.id.et_add_phone));
    }
}
