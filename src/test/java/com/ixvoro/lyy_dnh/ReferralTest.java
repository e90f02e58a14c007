/*
 * Builds a referral card through ZjsActivity and the screens it opens, then checks the card the
 * server stored and the totals ZjsActivity shows. Robolectric does not deliver results between
 * activities, so returnResult hands each child screen's result back and resumes the parent. The
 * last two tests open Zjs_addActivity alone, without logging in, to check its validation messages.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCard;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCardSub;
import com.ixvoro.lyy_dnh.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Referral cards (转介绍表): ZjsActivity, Zjs_addActivity and the screens it opens. */
public class ReferralTest extends ServerTestBase {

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
        waitUntil(() -> "0张".equals(textOf(zjs, R.id.tv_jsk)));
        final Zjs_addActivity add = openFrom(zjs, R.id.tv_new, Zjs_addActivity.class);

        final Zjs_add_xzhyActivity meetings = openFrom(add, R.id.et_xzhy, Zjs_add_xzhyActivity.class);
        // The list should hold three big meetings from the server. The first is picked, and its
        // name must then appear in the field.
        waitUntil(() -> rowCount(meetings, R.id.lv_hytj) == 3);
        clickRow(meetings, R.id.lv_hytj, 0);
        returnResult(add, meetings);
        String meetingName = server.store.bigMeetings.get(0).MeetingName;
        assertEquals(meetingName, textOf(add, R.id.et_xzhy));

        Zjs_AddnhActivity farmers = openFrom(add, R.id.btn_add, Zjs_AddnhActivity.class);
        // One Zjs_AddnhActivity confirms both farmers in turn before its result is returned.
        person(farmers, "13700000001", "甲农户", "红花村", "10");
        person(farmers, "13700000002", "乙农户", "李庄村", "15");
        returnResult(add, farmers);
        Zjs_AddnhActivity introducer = openFrom(add, R.id.btn_add_zjsr, Zjs_AddnhActivity.class);
        // Only the introducer gets a purchase amount, and it is typed before person confirms.
        type(introducer, R.id.et_addry_gml, "3");
        person(introducer, "13700000009", "介绍人", "王营村", "40");
        returnResult(add, introducer);
        assertEquals("介绍人", textOf(add, R.id.tv_xm));
        assertEquals("3盒", textOf(add, R.id.tv_gml));

        click(add, R.id.btn_esc);
        // After btn_cancle in the dialog, the screen finishes and the server holds the card with
        // both farmers.
        dialogClick(R.id.btn_cancle);
        waitUntil(add::isFinishing);
        T_FarmerIntroducCard card = server.store.introducCards.get(0);
        assertEquals("13700000009", card.Mobile);
        assertEquals(2, card.lstFarmer.size());

        returnResult(zjs, add);
        waitUntil(() -> "1张".equals(textOf(zjs, R.id.tv_jsk)));
        assertEquals("1人", textOf(zjs, R.id.tv_jsr));
        assertEquals("2人", textOf(zjs, R.id.tv_nhs));
        // Only the farmers' land is summed, 10 + 15 = 25; the introducer's 40 is left out.
        assertEquals("25亩", textOf(zjs, R.id.tv_tds));

        clickRow(zjs, R.id.lv_hytj, 0);
        final Zjs_addActivity shown = Robolectric.buildActivity(Zjs_addActivity.class, nextStarted()).setup().get();
        // A saved card opens in the same screen with its two farmers listed and the lin_btn row
        // hidden.
        waitUntil(() -> rowCount(shown, R.id.mlistview) == 2);
        assertEquals("介绍人", textOf(shown, R.id.tv_xm));
        assertEquals(meetingName, textOf(shown, R.id.et_xzhy));
        assertEquals(View.GONE, shown.findViewById(R.id.lin_btn).getVisibility());
        ListView people = shown.findViewById(R.id.mlistview);
        // getItemAtPosition counts header rows, so with two data rows, position 2 is the second
        // farmer added.
        assertEquals("乙农户", ((T_FarmerIntroducCardSub) people.getItemAtPosition(2)).RealName);
    }

    @Test
    public void farmerWithTheIntroducersPhoneIsRefused() throws Exception {
        Zjs_addActivity add = Robolectric.buildActivity(Zjs_addActivity.class).setup().get();
        Zjs_AddnhActivity introducer = openFrom(add, R.id.btn_add_zjsr, Zjs_AddnhActivity.class);
        // The introducer is set first, so the farmer confirmed next with the same phone is checked
        // against it.
        person(introducer, "13700000009", "介绍人", "王营村", "40");
        returnResult(add, introducer);
        Zjs_AddnhActivity farmer = openFrom(add, R.id.btn_add, Zjs_AddnhActivity.class);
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
