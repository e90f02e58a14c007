/*
 * Exercises the login, forgot-password and set or change password screens against the test server.
 * It checks what the screens show and what ends up in shared preferences. share reads those
 * preferences, so tests can check the saved user id, shop name, line choice and remembered
 * password. The update tests put a newer version on the server and then either accept the
 * download, which ends in an error dialog, or decline and go on. The password tests take the
 * verification code from server.store and log in again with the new password to prove the server
 * kept it.
 */
package com.ixvoro.lyy_dnh;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.MyAlertDialog;
import com.ixvoro.lyy_dnh.util.ZdyInfoExitDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity, WjPwdActivity (forgot password) and XgmmActivity (set / change password) against the stand-in. */
public class LoginFlowTest extends ServerTestBase {

    private static String share(String key) {
        // Reads from the application's preferences, the same ones the screens write to. The checks
        // below expect an unset key to read as the empty string.
        return CommonMethod_Share.getFrShare(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void seededAccountReachesMainActivity() throws Exception {
        // loginAs returns the Intent that the login started, so the next screen can be checked.
        Intent next = loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login saves the retailer's id and shop name for later screens.
        assertEquals("101", share("USER_ID"));
        assertEquals("丰收农资店", share("SHOP_NAME"));
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, Store.RETAILER1_MOBILE);
        type(login, R.id.et_login_password, "000000");
        click(login, R.id.btn_login_dl);
        // The wait matches exactly MyAlertDialog, not a subclass. Its text must be the message the
        // server sent back.
        waitUntil(() -> ShadowDialog.getLatestDialog().getClass() == MyAlertDialog.class);
        assertEquals("用户名或密码错误", dialogText(R.id.tv_alert));
        // No screen is started after a refused login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsToastAndSendNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login_dl);
        // The account is checked before the password, and both checks run before any request. So
        // no dialog appears and no user id is saved.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_username, Store.RETAILER1_MOBILE);
        click(login, R.id.btn_login_dl);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", share("USER_ID"));
    }

    @Test
    public void lineSwitchAndRememberPasswordAreKept() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView line = login.findViewById(R.id.tv_xlqh);
        assertEquals("移动联通", line.getText().toString());
        // Each tap switches between two line names and saves the current one under HTTP_Name at
        // once.
        click(login, R.id.tv_xlqh);
        assertEquals("省外电信", line.getText().toString());
        assertEquals("省外电信", share("HTTP_Name"));
        click(login, R.id.tv_xlqh);
        assertEquals("移动联通", share("HTTP_Name"));

        // Not remembered: the password is not kept, and the next login screen fills the name only.
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        assertEquals("", share("Login_Pwd"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account name is saved even when the password is not, so the new screen fills it in.
        assertEquals(Store.RETAILER1_MOBILE, ((TextView) again.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.et_login_password)).getText().toString());

        // Remembered: the password of a login with the box checked comes back too.
        click(again, R.id.cb_login_jzpwd);
        assertTrue(((CheckBox) again.findViewById(R.id.cb_login_jzpwd)).isChecked());
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        // Built after the second login, so both the checked box and the password are read back
        // from what that login saved.
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) third.findViewById(R.id.cb_login_jzpwd)).isChecked());
        assertEquals(Store.RETAILER1_PASSWORD, ((TextView) third.findViewById(R.id.et_login_password)).getText().toString());
    }

    /** The server has a newer version; logging in shows the update dialog. */
    private void offerUpdateAtLogin() throws Exception {
        // Version 2 is offered as newer, and its update note is shown in the dialog after a fixed
        // prefix.
        server.store.setLatestVersion(2, "修复已知问题", "0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_username, Store.RETAILER1_MOBILE);
        type(login, R.id.et_login_password, Store.RETAILER1_PASSWORD);
        click(login, R.id.btn_login_dl);
        // The wait is on the dialog type rather than its text, so an earlier dialog cannot match.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ZdyInfoExitDialog);
    }

    @Test
    public void newerVersionOffersTheUpdateAndRefusesAFileNotSignedLikeTheApp() throws Exception {
        offerUpdateAtLogin();
        assertEquals("更新说明：修复已知问题", dialogText(R.id.tv_alert));
        // Accepting starts the download. The test name says the app refuses the file because it is
        // not signed like the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().getClass() == MyAlertDialog.class);
        assertEquals("安装文件下载失败，请重试！", dialogText(R.id.tv_alert));
        File[] downloaded = new File(CommonClass.getApkPath()).listFiles();
        // The downloaded file has the same length as the served file, so the failure comes after a
        // complete download rather than from the transfer.
        assertEquals(new File("stubs/server/files/update.apk").length(), downloaded[0].length());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void declinedUpdateGoesOnToMainActivity() throws Exception {
        offerUpdateAtLogin();
        // Declining carries on with the login as if no update were offered.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordCodeLogsInAndSetsANewPassword() throws Exception {
        WjPwdActivity wj = Robolectric.buildActivity(WjPwdActivity.class).setup().get();
        type(wj, R.id.et_wjpwd_phone, Store.RETAILER1_MOBILE);
        click(wj, R.id.btn_wjpwd_getyzm);
        final Button getCode = wj.findViewById(R.id.btn_wjpwd_getyzm);
        // The get-code button disables itself once the request goes out, which marks the code as
        // issued.
        waitUntil(() -> !getCode.isEnabled());
        // smsCode reads the code the server issued for this mobile, which must be six characters
        // long.
        String code = server.store.smsCode(Store.RETAILER1_MOBILE);
        assertEquals(6, code.length());

        type(wj, R.id.et_wjpwd_yzm, code);
        click(wj, R.id.btn_wjpwd_login);
        Intent set = nextStarted();
        assertEquals(XgmmActivity.class.getName(), set.getComponent().getClassName());
        // The flag extra selects set-password mode, and the screen also uses it as its title.
        assertEquals("设置密码", set.getStringExtra("flag"));

        XgmmActivity xgmm = Robolectric.buildActivity(XgmmActivity.class, set).setup().get();
        assertEquals("设置密码", ((TextView) xgmm.findViewById(R.id.title_text)).getText().toString());
        type(xgmm, R.id.et_xgmm_newpwd, "abc888");
        type(xgmm, R.id.et_xgmm_qrnewpwd, "abc889");
        click(xgmm, R.id.btn_xgmm_sure);
        // A mismatched confirmation is refused by a toast with no wait, before any request is
        // sent.
        assertEquals("输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
        type(xgmm, R.id.et_xgmm_qrnewpwd, "abc888");
        click(xgmm, R.id.btn_xgmm_sure);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logging in with the new password proves the server stored it.
        assertEquals(MainActivity.class.getName(),
                loginAs(Store.RETAILER1_MOBILE, "abc888").getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        WjPwdActivity wj = Robolectric.buildActivity(WjPwdActivity.class).setup().get();
        type(wj, R.id.et_wjpwd_phone, Store.RETAILER1_MOBILE);
        type(wj, R.id.et_wjpwd_yzm, "000000");
        // No code was requested for this mobile, so the typed code is refused and no screen
        // starts.
        click(wj, R.id.btn_wjpwd_login);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changePasswordWithACodeThenTheNewOneLogsIn() throws Exception {
        loginAs(Store.RETAILER1_MOBILE, Store.RETAILER1_PASSWORD);
        // Change mode is chosen by the flag extra. The login above runs first so that a user is
        // saved.
        Intent change = new Intent(RuntimeEnvironment.getApplication(), XgmmActivity.class).putExtra("flag", "修改密码");
        XgmmActivity xgmm = Robolectric.buildActivity(XgmmActivity.class, change).setup().get();
        click(xgmm, R.id.btn_wjpwd_getyzm);
        // The code is read again after the wrong attempt and is still accepted, so a refused code
        // leaves the issued one valid.
        waitUntil(() -> server.store.smsCode(Store.RETAILER1_MOBILE) != null);
        type(xgmm, R.id.et_xgmm_newpwd, "new123");
        type(xgmm, R.id.et_xgmm_qrnewpwd, "new123");
        // A wrong code is refused; the code typed after it is the one sent.
        type(xgmm, R.id.et_wjpwd_yzm, "000000");
        click(xgmm, R.id.btn_xgmm_sure);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(xgmm, R.id.et_wjpwd_yzm, server.store.smsCode(Store.RETAILER1_MOBILE));
        click(xgmm, R.id.btn_xgmm_sure);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertEquals(MainActivity.class.getName(),
                loginAs(Store.RETAILER1_MOBILE, "new123").getComponent().getClassName());
    }

    @Test
    public void backOnTheLoginScreenAsksBeforeLeaving() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The back key is sent straight to onKeyDown, so the activity's own handling runs.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定退出程序吗？", dialogText(R.id.tv_alert));
        assertFalse(login.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Only OK in the prompt finishes the activity; until then it stays open.
        assertTrue(login.isFinishing());
    }
}
