/*
 * Robolectric tests for the big-meeting screens, run against the stub server. Each test logs in as
 * the first retailer and opens the meeting list or a meeting by intent. It drives the UI through
 * the ServerTestBase helpers and checks both the screens and the server's Store. Screens started
 * by a click are built by hand from nextStarted, and a finished child screen is fed back with
 * receiveResult, so each screen's reload on return is checked step by step.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.message.T_FarmerBigMeeting;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeetingSub;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Big meetings (势能大会): HuiYiActivity's list, SndhActivity's sign-in list, QrGmslActivity's confirmation. */
public class BigMeetingTest extends ServerTestBase {
    /**
     * The seeded meetings in store order: the first in progress, the second ended, as the list
     * assertions expect.
     */
    private T_FarmerBigMeeting open;
    private T_FarmerBigMeeting ended;

    @Before
    public void login() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        open = server.store.bigMeetings.get(0);
        ended = server.store.bigMeetings.get(1);
    }

    /** HuiYiActivity once it lists the two seeded meetings, in-progress first. */
    private static HuiYiActivity openList() throws Exception {
        HuiYiActivity list = Robolectric.buildActivity(HuiYiActivity.class).setup().get();
        // Waiting for two rows makes sure the list has finished loading from the server before any
        // row is read.
        waitUntil(() -> rowCount(list, R.id.mlistview) == 2);
        return list;
    }

    /** SndhActivity as started by intent, once it shows that many of this retailer's attendees. */
    private static SndhActivity openMeeting(Intent intent, String people) throws Exception {
        SndhActivity sndh = Robolectric.buildActivity(SndhActivity.class, intent).setup().get();
        // The attendee-count label, given as text such as "2人", is the signal that the screen is
        // ready.
        waitUntil(() -> people.equals(textOf(sndh, R.id.tv_sndh_chcount)));
        return sndh;
    }

    /**
     * Fills the add-attendee form, opens the unit popup from the quantity field, picks the view
     * unit and submits; the form stays open for the next entry.
     */
    private static void addAttendee(AddNewChRyActivity add, String phone, String name, String mu, String count, int unit) {
        type(add, R.id.et_addry_phone, phone);
        type(add, R.id.et_addry_name, name);
        type(add, R.id.et_addry_cz, "新庄村");
        type(add, R.id.et_addry_ms, mu);
        type(add, R.id.et_addry_gml, count);
        click(add, R.id.tv_addchry_gml);
        popupClick(unit);
        click(add, R.id.btn_addry_sure);
    }

    @Test
    public void twoAttendeesShowInTheTotals() throws Exception {
        HuiYiActivity list = openList();
        assertEquals("进行中", textOf(row(list, R.id.mlistview, 0), R.id.btn_sndh_list_item_hystate));
        // With the start date set to Store.day(1), the query is refused with the date-interval
        // toast.
        type(list, R.id.et_lookdjjl_xzstartdate, Store.day(1));
        click(list, R.id.btn_lookdjjl_cx);
        assertEquals("请选择正确的日期间隔！", ShadowToast.getTextOfLatestToast());
        clickRow(list, R.id.mlistview, 0);
        SndhActivity sndh = openMeeting(nextStarted(), "0人");
        // "0人" is also the layout's own text: the meeting's name tells that it has loaded.
        waitUntil(() -> open.MeetingName.equals(textOf(sndh, R.id.tv_sndh_title_hymc)));
        click(sndh, R.id.tv_sndh_addchry);
        Intent adding = nextStarted();
        AddNewChRyActivity add = Robolectric.buildActivity(AddNewChRyActivity.class, adding).setup().get();
        addAttendee(add, "13911112222", "钱新农", "20", "1", R.id.tv_pop_jian);
        // Waits for the first save to finish before the second attendee is typed into the same
        // form.
        waitLoaded();
        addAttendee(add, "13900000004", "赵桂兰", "8", "100", R.id.tv_pop_bao);
        // The store is checked directly because the meeting screen reloads only when it receives
        // the result.
        waitUntil(() -> open.lstRetailer.get(0).lstFarmer.size() == 2);
        click(add, R.id.btn_addry_back);
        shadowOf(sndh).receiveResult(adding, Activity.RESULT_OK, null);
        waitUntil(() -> "2人".equals(textOf(sndh, R.id.tv_sndh_chcount)));
        // 20 + 8 mu gives 28亩.
        assertEquals("28亩", textOf(sndh, R.id.tv_sndh_ljms));
        // At 200 bags to a 件, 1件 plus 100包 is 200 + 100 = 300 bags, shown as 1.5件.
        assertEquals("1.5件", textOf(sndh, R.id.tv_sndh_xlcount));
        assertEquals("1件", textOf(row(sndh, R.id.lv_sndh_chlist, 0), R.id.tv_nmhfrag_item_gml));
        assertEquals("100包", textOf(row(sndh, R.id.lv_sndh_chlist, 1), R.id.tv_nmhfrag_item_gml));
    }

    @Test
    public void confirmingRecomputesTheBagsAndLocksTheMeeting() throws Exception {
        Store s = server.store;
        Store.Retailer r = s.retailer("101");
        // Seeds this retailer's entry for the open meeting with two farmers at 2 and 4 盒;
        // recountMeetings updates the totals the screen reads.
        T_FarmerBigMeetingSub sub = s.bigMeetingSub(open, r, true);
        sub.lstFarmer.add(s.newMeetingRecord(r, s.farmer("1001"), 2, "盒"));
        sub.lstFarmer.add(s.newMeetingRecord(r, s.farmer("1002"), 4, "盒"));
        s.recountMeetings();
        // The meeting is opened directly by its ID in the sndhID extra, without going through the
        // list.
        Intent intent = new Intent().putExtra("sndhID", String.valueOf(open.ID));
        SndhActivity sndh = openMeeting(intent, "2人");
        // A pull-to-refresh cancelled from its loading dialog still leaves the two to confirm.
        sndh.onRefresh();
        ShadowDialog.getLatestDialog().cancel();
        // Waiting for the refresh task to finish keeps it from racing the confirmation below.
        waitUntil(() -> sndh.getSndhXq.getStatus() == AsyncTask.Status.FINISHED);
        click(sndh, R.id.tv_sndh_sure);
        Intent confirming = nextStarted();
        QrGmslActivity qr = Robolectric.buildActivity(QrGmslActivity.class, confirming).setup().get();
        // The first attendee is child 1 of the list, so this waits until rows from there on are
        // laid out.
        waitUntil(() -> ((ListView) qr.findViewById(R.id.qrgmsl_list)).getChildCount() > 2);
        View first = ((ListView) qr.findViewById(R.id.qrgmsl_list)).getChildAt(1);
        assertEquals("王建国", textOf(first, R.id.tv_qrgmsl_item_name));
        ((TextView) first.findViewById(R.id.et_qrgmsl_item_gml)).setText("3");
        // The first attendee's quantity is set to 3, and 件 is picked from the unit popup.
        first.findViewById(R.id.tv_qrgmsl_item_gml).performClick();
        popupClick(R.id.tv_pop_jian);
        click(qr, R.id.btn_qrgmsl_sure);
        // On this confirm dialog, the view btn_cancle is the button that goes ahead.
        dialogClick(R.id.btn_cancle);
        waitUntil(qr::isFinishing);
        T_FarmerBuyRecords_Meeting b = sub.lstFarmer.get(0);
        assertEquals("1", sub.IsConfirm);
        // 3 件 at 200 bags each is stored as 600 bags.
        assertEquals(600, b.ConvertBagCount);
        shadowOf(sndh).receiveResult(confirming, Activity.RESULT_OK, null);
        // Receiving the confirmation result closes the meeting screen.
        assertEquals(true, sndh.isFinishing());

        SndhActivity locked = openMeeting(intent, "2人");
        // The 600 bags plus the second farmer's 4盒, counted as 4 bags, give 604 / 200 = 3.02件.
        assertEquals("3.02件", textOf(locked, R.id.tv_sndh_xlcount));
        // A confirmed meeting hides the action bar ll_sndh_cz and each row's edit control.
        assertEquals(View.GONE, locked.findViewById(R.id.ll_sndh_cz).getVisibility());
        assertEquals(View.INVISIBLE, row(locked, R.id.lv_sndh_chlist, 0).findViewById(R.id.tv_nmhfrag_item_xg).getVisibility());
    }

    @Test
    public void anEndedMeetingShowsNoEditControls() throws Exception {
        // The ended meeting's entry is marked unconfirmed, so the hidden controls below come from
        // the meeting having ended, not from a confirmation.
        ended.lstRetailer.get(0).IsConfirm = "0";
        HuiYiActivity list = openList();
        assertEquals("已结束", textOf(row(list, R.id.mlistview, 1), R.id.btn_sndh_list_item_hystate));
        clickRow(list, R.id.mlistview, 1);
        SndhActivity sndh = openMeeting(nextStarted(), "2人");
        assertEquals("80亩", textOf(sndh, R.id.tv_sndh_ljms));
        assertEquals(View.GONE, sndh.findViewById(R.id.ll_sndh_cz).getVisibility());
        assertEquals(View.INVISIBLE, row(sndh, R.id.lv_sndh_chlist, 0).findViewById(R.id.tv_nmhfrag_item_xg).getVisibility());
    }
}
