/*
 * Drives the retailer's group-SMS flow against the test server and checks the results both on
 * screen and in server.store. Each test logs in as the seeded retailer and builds the screens with
 * Robolectric. A screen started by a click is built from the Intent that started it. Its result is
 * handed back to the caller, so picking recipients, picking a template and sending happen in
 * order. chooseFarmers and openGroupSms hold the shared steps, and replies from the server are
 * awaited with waitUntil before any assertion.
 */
package com.ixvoro.lyy_dnh;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.view.VerticalTextview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Group SMS: QfMsgActivity with its recipient and template pickers, the messages tab and the home SMS ticker. */
public class GroupSmsTest extends ServerTestBase {

    /** Ticks the first n farmers in XzHyTxlActivity (it syncs the empty local list first) and confirms. */
    private static void chooseFarmers(QfMsgActivity qf, int n) throws Exception {
        // The recipient picker is opened from the right-hand title control. The wait for six rows
        // expects the seeded retailer's six farmers, so n must be at most six.
        final XzHyTxlActivity txl = openFrom(qf, R.id.tv_sendmsh_right, XzHyTxlActivity.class);
        waitUntil(() -> rowCount(txl, R.id.lv_xztxl_dnh) == 6);
        for (int i = 0; i < n; i++) {
            // Rows are ticked from the top, so the chosen farmers are the first n in list order.
            // The first test later reads back farmers 1001 and 1002 as the chosen pair.
            clickRow(txl, R.id.lv_xztxl_dnh, i);
        }
        click(txl, R.id.btn_xztxl_sure);
        // Confirming only closes the picker. Its result must be returned to qf before the caller
        // reads the recipients from qf's title.
        returnResult(qf, txl);
    }

    private QfMsgActivity openGroupSms() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        // Built directly rather than through MainActivity, so the login above must come first to
        // give the screen a logged-in retailer.
        return Robolectric.buildActivity(QfMsgActivity.class).setup().get();
    }

    @Test
    public void sentBatchIsListedWithItsRecipientsAndIsTheFarmersLastSms() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.fram3);
        // Group SMS is entered from the messages tab (fram3) so that the sent batch can later be
        // found in that tab's list.
        final QfMsgActivity qf = openFrom(main, R.id.tv_frag3_sendall, QfMsgActivity.class);
        chooseFarmers(qf, 2);
        // The title shows the chosen recipients' names, separated by commas.
        assertEquals("王建国,刘秀英", textOf(qf, R.id.title_text));

        final XzmbActivity templates = openFrom(qf, R.id.tv_qfmsg_xzmb, XzmbActivity.class);
        // Three rows are expected, matching server.store.systemTpls, and row 0 is the first stored
        // template.
        waitUntil(() -> rowCount(templates, R.id.xtmbfrag_xt_list) == 3);
        clickRow(templates, R.id.xtmbfrag_xt_list, 0);
        returnResult(qf, templates);
        String template = server.store.systemTpls.get(0).TplContent;
        // The preview joins the store's SMS signature, the template text, a space, a fixed contact
        // name and the retailer's login mobile. For example, signature S and template T give S + T
        // + " " + name + mobile.
        String sms = server.store.smsSignature + template + " 张丰收" + Store.RETAILER1_MOBILE;
        assertEquals(sms, textOf(qf, R.id.tv_qfmsg_yl));

        click(qf, R.id.btn_qfmsg_send);
        // Sending finishes QfMsgActivity. Its result is then passed to main, which reloads the tab
        // until it lists one batch.
        waitUntil(qf::isFinishing);
        returnResult(main, qf);
        waitUntil(() -> rowCount(main, R.id.frag3_list) == 1);
        // A new batch is listed with the pending-review status label.
        assertEquals("待审核", textOf(row(main, R.id.frag3_list, 0), R.id.btn_frag3_msglist_sh));
        clickRow(main, R.id.frag3_list, 0);
        // The detail screen is built from the Intent that the row click started. It shows the
        // recipient count and one row per recipient.
        QfMsgXqActivity detail = Robolectric.buildActivity(QfMsgXqActivity.class, nextStarted()).setup().get();
        assertEquals("2人", textOf(detail, R.id.tv_rs));
        assertEquals(2, rowCount(detail, R.id.qfmsgxq_list));

        // Each recipient's own detail page must show the sent text as its latest SMS, which proves
        // the batch was recorded for each farmer.
        for (String farmerId : new String[]{"1001", "1002"}) {
            final DnhXqActivity farmer = Robolectric.buildActivity(DnhXqActivity.class,
                    new Intent().putExtra("hyID", farmerId)).setup().get();
            waitUntil(() -> sms.equals(textOf(farmer, R.id.tv_dnhxq_msgcontent)));
        }
    }

    @Test
    public void aTemplateOfMineIsSavedThenDeleted() throws Exception {
        QfMsgActivity qf = openGroupSms();
        type(qf, R.id.et_qfmsg_writemsg, "本店化肥九折。");
        click(qf, R.id.tv_qfmsg_savemymb);
        waitUntil(() -> "保存短信模板成功！".equals(ShadowToast.getTextOfLatestToast()));
        T_FarmerSmsTpl_Retailer saved = server.store.retailerTpls.get(0);
        assertEquals("本店化肥九折。", saved.TplContent);
        // Saving it again is refused by the screen's own check, at once, without asking the server.
        waitUntil(() -> qf.getMyMb.getStatus() == AsyncTask.Status.FINISHED);
        qf.findViewById(R.id.tv_qfmsg_savemymb).performClick();
        // There is no wait here: the refusal toast must already be the latest one right after the
        // click.
        assertEquals("该模板已经存在了！", ShadowToast.getTextOfLatestToast());

        final XzmbActivity templates = openFrom(qf, R.id.tv_qfmsg_xzmb, XzmbActivity.class);
        // Switches the picker to the retailer's own templates, which should hold only the one just
        // saved.
        click(templates, R.id.tv_xzmb_mymb);
        waitUntil(() -> rowCount(templates, R.id.mymbfrag_list) == 1);
        clickRow(templates, R.id.mymbfrag_list, 0);
        // Deleting asks for confirmation. OK removes the template from the store, and the list is
        // then reloaded to empty.
        dialogClick(R.id.btn_ok);
        waitUntil(() -> server.store.retailerTpls.isEmpty() && rowCount(templates, R.id.mymbfrag_list) == 0);
    }

    @Test
    public void tickerOpensGroupSmsWithItsTextAndSendingNeedsRecipients() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final VerticalTextview ticker = main.findViewById(R.id.vtv_frag1_msg);
        // The ticker is filled once the home reply arrives, so the test waits until the ticker's
        // current child shows text before clicking it.
        waitUntil(() -> ticker.getCurrentView() != null
                && ((TextView) ticker.getCurrentView()).getText().length() > 0);
        ticker.performClick();
        QfMsgActivity qf = Robolectric.buildActivity(QfMsgActivity.class, nextStarted()).setup().get();
        // The ticker's message text arrives in the compose box through the Intent that started the
        // screen.
        assertEquals("本店新到一批优质杀菌剂，欢迎选购！", textOf(qf, R.id.et_qfmsg_writemsg));
        click(qf, R.id.btn_qfmsg_send);
        // With no recipient chosen, the send is refused at once by a toast, so no wait is needed.
        assertEquals("请选择接收人！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreRecipientsThanTheAllowanceLeftAreRefused() throws Exception {
        Store.Retailer r = server.store.retailerByLogin(Store.RETAILER1_MOBILE);
        // The yearly allowance is set to 2, below the three recipients chosen next.
        r.SmsYearAllowance = 2;
        QfMsgActivity qf = openGroupSms();
        chooseFarmers(qf, 3);
        type(qf, R.id.et_qfmsg_writemsg, "本周六开农民会。");
        click(qf, R.id.btn_qfmsg_send);
        // String.valueOf turns a missing toast into the text "null", so polling cannot throw. The
        // check needs only the start of the toast, which carries the remaining count of 2.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("今年剩余短信2条"));
        // smsBatches keeps only its one seeded batch and the screen stays open, so the send was
        // refused as a whole.
        assertTrue(server.store.smsBatches.size() == 1 && !qf.isFinishing());
    }
}
