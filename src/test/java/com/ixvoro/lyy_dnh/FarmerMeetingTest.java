/*
 * Robolectric tests for farmer meetings, run against the stub server. The tests log in as the
 * first retailer, seed meetings directly into the server's Store when needed, and drive the list,
 * the meeting screen and the attendee form through the ServerTestBase helpers. Child screens are
 * built from nextStarted and their results fed back with receiveResult, so each reload is checked.
 * The expected totals use 200 bags to a 件, as the edit test shows, with 盒 counted bag for bag.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Farmer meetings (农民会): NmhActivity's list, the meeting tab NmhFrag in GmdjAcActivity, AddNewChRyActivity. */
public class FarmerMeetingTest extends ServerTestBase {

    @Before
    public void login() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
    }

    /** The retailer's open meeting with two seeded farmers, 2 盒 each. */
    private T_FarmerMeeting seedMeeting() {
        // Retailer "101" is the logged-in one, since a meeting seeded for it appears in that
        // retailer's list.
        Store s = server.store;
        Store.Retailer r = s.retailer("101");
        T_FarmerMeeting m = s.openFarmerMeeting(r);
        m.lstFarmer.add(s.newMeetingRecord(r, s.farmer("1001"), 2, "盒"));
        m.lstFarmer.add(s.newMeetingRecord(r, s.farmer("1002"), 2, "盒"));
        s.recountMeetings();
        return m;
    }

    /** GmdjAcActivity as started by intent, once its meeting tab shows that many people. */
    private static GmdjAcActivity openMeeting(Intent intent, String people) throws Exception {
        GmdjAcActivity meeting = Robolectric.buildActivity(GmdjAcActivity.class, intent).setup().get();
        waitUntil(() -> people.equals(textOf(meeting, R.id.tv_nmh_chcount)));
        return meeting;
    }

    @Test
    public void aNewMeetingWithTwoAttendeesIsListed() throws Exception {
        NmhActivity list = Robolectric.buildActivity(NmhActivity.class).setup().get();
        click(list, R.id.tv_new);
        Intent newMeeting = nextStarted();
        GmdjAcActivity meeting = Robolectric.buildActivity(GmdjAcActivity.class, newMeeting).setup().get();
        // A new meeting has no attendees to count, so the test waits for wnr_view to become
        // visible instead.
        waitUntil(() -> meeting.findViewById(R.id.wnr_view).getVisibility() == View.VISIBLE);
        click(meeting, R.id.tv_nmh_addchry);
        Intent adding = nextStarted();
        AddNewChRyActivity add = Robolectric.buildActivity(AddNewChRyActivity.class, adding).setup().get();
        // A farmer the retailer lacks; the screen's sync then brings it into the local list.
        type(add, R.id.et_addry_phone, "13911112222");
        type(add, R.id.et_addry_name, "钱新农");
        type(add, R.id.et_addry_cz, "新庄村");
        type(add, R.id.et_addry_ms, "20");
        type(add, R.id.et_addry_gml, "1");
        click(add, R.id.tv_addchry_gml);
        popupClick(R.id.tv_pop_jian);
        click(add, R.id.btn_addry_sure);
        waitLoaded();
        // A known farmer: the phone fills name, village and mu.
        type(add, R.id.et_addry_phone, "13900000003");
        assertEquals("陈志强", textOf(add, R.id.et_addry_name));
        assertEquals("50", textOf(add, R.id.et_addry_ms));
        // No unit is picked for this entry; the 3.0件 total below shows that it is also counted in
        // 件.
        type(add, R.id.et_addry_gml, "2");
        click(add, R.id.btn_addry_sure);
        // The server's store is checked because the meeting screen reloads only when it receives
        // the result.
        waitUntil(() -> server.store.farmerMeetings.get(0).lstFarmer.size() == 2);
        click(add, R.id.btn_addry_back);
        shadowOf(meeting).receiveResult(adding, Activity.RESULT_OK, null);
        waitUntil(() -> "2人".equals(textOf(meeting, R.id.tv_nmh_chcount)));
        // 20 + 50 mu gives 70亩, and 1件 + 2件 gives 3.0件.
        assertEquals("70亩", textOf(meeting, R.id.tv_nmh_ljms));
        assertEquals("3.0件", textOf(meeting, R.id.tv_nmh_xlcount));

        // Returning from the new meeting makes the list reload and show it as one row with the
        // same totals.
        shadowOf(list).receiveResult(newMeeting, Activity.RESULT_OK, null);
        waitUntil(() -> rowCount(list, R.id.lv_hytj) == 1);
        View row = row(list, R.id.lv_hytj, 0);
        assertEquals("2人", textOf(row, R.id.tv_lookdjjl_sndh_list_item_chrs));
        assertEquals("70亩", textOf(row, R.id.tv_lookdjjl_sndh_list_item_ljms));
        assertEquals("3.0件", textOf(row, R.id.tv_lookdjjl_sndh_list_item_gml));
        assertEquals("进行中", textOf(row, R.id.btn_sndh_list_item_hystate));
    }

    @Test
    public void anAttendeeIsEditedThenAnotherDeleted() throws Exception {
        T_FarmerMeeting m = seedMeeting();
        GmdjAcActivity meeting = openMeeting(new Intent(), "2人");
        // A row's tv_nmhfrag_item_xg opens the form in edit mode, filled in from that attendee.
        row(meeting, R.id.lv_nmh_chlist, 0).findViewById(R.id.tv_nmhfrag_item_xg).performClick();
        Intent editing = nextStarted();
        AddNewChRyActivity edit = Robolectric.buildActivity(AddNewChRyActivity.class, editing).setup().get();
        assertEquals("王建国", textOf(edit, R.id.et_addry_name));
        type(edit, R.id.et_addry_gml, "1");
        click(edit, R.id.tv_addchry_gml);
        popupClick(R.id.tv_pop_jian);
        click(edit, R.id.btn_addry_sure);
        waitUntil(edit::isFinishing);
        T_FarmerBuyRecords_Meeting first = m.lstFarmer.get(0);
        assertEquals(1, first.BuyCount);
        // 1件 converts to 200 bags.
        assertEquals(200, first.ConvertBagCount);
        shadowOf(meeting).receiveResult(editing, Activity.RESULT_OK, null);
        // 200 bags plus the other farmer's 2盒 give 202 / 200 = 1.01件.
        waitUntil(() -> "1.01件".equals(textOf(meeting, R.id.tv_nmh_xlcount)));

        row(meeting, R.id.lv_nmh_chlist, 1).findViewById(R.id.tv_nmhfrag_item_xg).performClick();
        Intent deleting = nextStarted();
        AddNewChRyActivity delete = Robolectric.buildActivity(AddNewChRyActivity.class, deleting).setup().get();
        // Deleting asks first, and btn_ok on that dialog goes ahead.
        click(delete, R.id.btn_addry_delete);
        dialogClick(R.id.btn_ok);
        waitUntil(delete::isFinishing);
        assertEquals(1, m.lstFarmer.size());
        shadowOf(meeting).receiveResult(deleting, Activity.RESULT_OK, null);
        waitUntil(() -> "1人".equals(textOf(meeting, R.id.tv_nmh_chcount)));
    }

    @Test
    public void anEndedMeetingIsListedWithoutEditControls() throws Exception {
        T_FarmerMeeting m = seedMeeting();
        NmhActivity list = Robolectric.buildActivity(NmhActivity.class).setup().get();
        waitUntil(() -> rowCount(list, R.id.lv_hytj) == 1);
        clickRow(list, R.id.lv_hytj, 0);
        Intent opened = nextStarted();
        GmdjAcActivity meeting = openMeeting(opened, "2人");
        // Saving ends the meeting after a warning dialog. On that dialog btn_cancle is the button
        // that goes ahead, and the store's State then becomes "0".
        click(meeting, R.id.tv_nmh_save);
        assertEquals("会议结束后将无法修改", dialogText(R.id.tv_alert));
        dialogClick(R.id.btn_cancle);
        waitUntil(meeting::isFinishing);
        assertEquals("0", m.State);

        shadowOf(list).receiveResult(opened, Activity.RESULT_OK, null);
        waitUntil(() -> "已结束".equals(textOf(row(list, R.id.lv_hytj, 0), R.id.btn_sndh_list_item_hystate)));
        clickRow(list, R.id.lv_hytj, 0);
        GmdjAcActivity ended = openMeeting(nextStarted(), "2人");
        // An ended meeting hides lin_btn and each row's edit control.
        assertEquals(View.GONE, ended.findViewById(R.id.lin_btn).getVisibility());
        assertEquals(View.INVISIBLE, row(ended, R.id.lv_nmh_chlist, 0).findViewById(R.id.tv_nmhfrag_item_xg).getVisibility());
    }

    @Test
    public void aPhoneAlreadyInTheMeetingIsRefused() throws Exception {
        T_FarmerMeeting m = seedMeeting();
        GmdjAcActivity meeting = openMeeting(new Intent(), "2人");
        click(meeting, R.id.tv_nmh_addchry);
        AddNewChRyActivity add = Robolectric.buildActivity(AddNewChRyActivity.class, nextStarted()).setup().get();
        type(add, R.id.et_addry_phone, "13900000001");
        type(add, R.id.et_addry_name, "王建国");
        type(add, R.id.et_addry_cz, "红花村");
        type(add, R.id.et_addry_ms, "30");
        // The phone already belongs to a seeded attendee, so the form shows a toast and the store
        // still has two records.
        click(add, R.id.btn_addry_sure);
        assertEquals("该大农户已在列表中！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, m.lstFarmer.size());
    }

    @Test
    public void aRangeWithoutMeetingsEmptiesTheList() throws Exception {
        seedMeeting();
        NmhActivity list = Robolectric.buildActivity(NmhActivity.class).setup().get();
        waitUntil(() -> rowCount(list, R.id.lv_hytj) == 1);
        // A date range with no meetings must empty the list rather than keep the old rows.
        type(list, R.id.et_hytj_xzstartdate, "2000-01-01");
        type(list, R.id.et_hytj_xzenddate, "2000-01-31");
        click(list, R.id.btn_hytj_cx);
        waitUntil(() -> rowCount(list, R.id.lv_hytj) == 0);
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        Store.Retailer r = server.store.retailer("101");
        // Eleven meetings are more than the first page of ten, so one more load is needed.
        for (int i = 0; i < 11; i++) {
            server.store.openFarmerMeeting(r);
        }
        NmhActivity list = Robolectric.buildActivity(NmhActivity.class).setup().get();
        waitUntil(() -> rowCount(list, R.id.lv_hytj) == 10);
        // With the server down, the footer's load fails; waitLoaded waits for that failed attempt
        // to end.
        server.stop();
        click(list, R.id.xlistview_footer_content);
        waitLoaded();
        // The server restarts on a new port, which is written to the shared preferences under
        // FWQ_PORT so that the next request reaches it.
        CommonMethod_Share.setToShare(list, ComConstants.FWQ_PORT, String.valueOf(server.start()));
        click(list, R.id.xlistview_footer_content);
        // The second footer click must ask again and bring in the eleventh row.
        waitUntil(() -> rowCount(list, R.id.lv_hytj) == 11);
    }
}
