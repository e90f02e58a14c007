package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCard;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCardSub;
import com.ixvoro.lyy_dnh.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Referral cards (转介绍表): ZjsActivity, Zjs_addActivity and the screens it opens. */
public class ReferralTest extends ServerTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills Zjs_AddnhActivity's form and confirms. */
    private static void person(Activity nh, String phone, String name, String village, String mu) {
        type(nh, R.id.et_add_phone, phone);
        type(nh, R.id.et_add_name, name);
        type(nh, R.id.et_add_cz, village);
        type(nh, R.id.et_add_ms, mu);
        click(nh, R.id.btn_add_sure);
    }

    @Test
    public void introducerAfterTwoFarmersIsSavedListedAndShown() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        final ZjsActivity zjs = Robolectric.buildActivity(ZjsActivity.class).setup().get();
        waitUntil(() -> "0张".equals(text(zjs, R.id.tv_jsk)));
        final Zjs_addActivity add = open(zjs, R.id.tv_new, Zjs_addActivity.class);

        final Zjs_add_xzhyActivity meetings = open(add, R.id.et_xzhy, Zjs_add_xzhyActivity.class);
        final ListView meetingList = meetings.findViewById(R.id.lv_hytj);
        waitUntil(() -> rows(meetingList) == 3);
        meetingList.performItemClick(null, 1, 0);
        back(add, meetings);
        String meetingName = server.store.bigMeetings.get(0).MeetingName;
        assertEquals(meetingName, text(add, R.id.et_xzhy));

        Zjs_AddnhActivity farmers = open(add, R.id.btn_add, Zjs_AddnhActivity.class);
        person(farmers, "13700000001", "甲农户", "红花村", "10");
        person(farmers, "13700000002", "乙农户", "李庄村", "15");
        back(add, farmers);
        Zjs_AddnhActivity introducer = open(add, R.id.btn_add_zjsr, Zjs_AddnhActivity.class);
        type(introducer, R.id.et_addry_gml, "3");
        person(introducer, "13700000009", "介绍人", "王营村", "40");
        back(add, introducer);
        assertEquals("介绍人", text(add, R.id.tv_xm));
        assertEquals("3盒", text(add, R.id.tv_gml));

        click(add, R.id.btn_esc);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        waitUntil(add::isFinishing);
        T_FarmerIntroducCard card = server.store.introducCards.get(0);
        assertEquals("13700000009", card.Mobile);
        assertEquals(2, card.lstFarmer.size());

        back(zjs, add);
        waitUntil(() -> "1张".equals(text(zjs, R.id.tv_jsk)));
        assertEquals("1人", text(zjs, R.id.tv_jsr));
        assertEquals("2人", text(zjs, R.id.tv_nhs));
        assertEquals("25亩", text(zjs, R.id.tv_tds));

        ((ListView) zjs.findViewById(R.id.lv_hytj)).performItemClick(null, 1, 0);
        final Zjs_addActivity shown = Robolectric.buildActivity(Zjs_addActivity.class, nextStarted()).setup().get();
        final ListView people = shown.findViewById(R.id.mlistview);
        waitUntil(() -> rows(people) == 2);
        assertEquals("介绍人", text(shown, R.id.tv_xm));
        assertEquals(meetingName, text(shown, R.id.et_xzhy));
        assertEquals(View.GONE, shown.findViewById(R.id.lin_btn).getVisibility());
        assertEquals("乙农户", ((T_FarmerIntroducCardSub) people.getItemAtPosition(2)).RealName);
    }

    @Test
    public void farmerWithTheIntroducersPhoneIsRefused() throws Exception {
        Zjs_addActivity add = Robolectric.buildActivity(Zjs_addActivity.class).setup().get();
        Zjs_AddnhActivity introducer = open(add, R.id.btn_add_zjsr, Zjs_AddnhActivity.class);
        person(introducer, "13700000009", "介绍人", "王营村", "40");
        back(add, introducer);
        Zjs_AddnhActivity farmer = open(add, R.id.btn_add, Zjs_AddnhActivity.class);
        person(farmer, "13700000009", "甲农户", "红花村", "10");
        assertEquals("转介绍人不能与农户为同一人!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingWithNoMeetingAsksForOne() throws Exception {
        Zjs_addActivity add = Robolectric.buildActivity(Zjs_addActivity.class).setup().get();
        click(add, R.id.btn_esc);
        assertEquals("请选择会议", ShadowToast.getTextOfLatestToast());
    }
}
