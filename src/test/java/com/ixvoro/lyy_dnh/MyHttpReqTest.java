/*
 * Sends login requests through MyHttpReq.GetReturnMsg to the StubServer that ServerTestBase starts
 * for each test, and checks three kinds of reply. A successful reply carries a message that parses
 * into RetailerLoginUserInfo, a refused login carries the server's text as its message, and when
 * nothing listens on the configured port the reply is the network error. The last test checks that
 * CommonMethod_Share reads back what it wrote, while the raw preference holds a different string.
 */
package com.ixvoro.lyy_dnh;

import android.content.Context;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.RetailerLoginUserInfo;
import com.ixvoro.lyy_dnh.stub.Store;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request envelope of http/MyHttpReq against the server stand-in, and the encoded preferences. */
public class MyHttpReqTest extends ServerTestBase {

    /**
     * Only the password changes between calls, so the accepted and the refused login both target
     * the seeded first retailer's account.
     */
    private MessageResponse login(String password) {
        MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/Login");
        msgRequest.add("username", Store.RETAILER1_MOBILE);
        msgRequest.add("password", password);
        msgRequest.add("NowVersion", "1");
        msgRequest.add("mobiletype", "android");
        return MyHttpReq.GetReturnMsg(msgRequest, RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginReplyParsesIntoTheRetailer() {
        MessageResponse msg = login(Store.RETAILER1_PASSWORD);
        assertEquals("true", msg.success);
        RetailerLoginUserInfo info = GsonUtil.GsonToBean(msg.message, RetailerLoginUserInfo.class);
        assertEquals("101", info.ID);
        assertEquals("丰收农资店", info.ShopName);
        assertEquals("", info.NewVersionUrl);
    }

    @Test
    public void wrongPasswordComesBackAsTheServersReason() {
        MessageResponse msg = login("wrong");
        assertEquals("false", msg.success);
        assertEquals("用户名或密码错误", msg.message);
    }

    @Test
    public void serverThatDoesNotAnswerGivesTheNetworkError() throws Exception {
        int closedPort;
        // Port 0 lets the system choose a free port, and closing the socket at once leaves a port
        // with no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // This overwrites the port that ServerTestBase stored, so this test's login goes to the
        // closed port instead of the server.
        CommonMethod_Share.setToShare(RuntimeEnvironment.getApplication(), ComConstants.FWQ_PORT, String.valueOf(closedPort));
        MessageResponse msg = login(Store.RETAILER1_PASSWORD);
        assertEquals("false", msg.success);
        // The reply text is passed as the assertion message, so a failure shows what actually came
        // back.
        assertTrue(msg.message, msg.message.startsWith("访问网络错误"));
    }

    @Test
    public void sharedValueReadsBackButIsNotStoredAsPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        CommonMethod_Share.setToShare(context, ComConstants.Login_Pwd, "密码123456");
        assertEquals("密码123456", CommonMethod_Share.getFrShare(context, ComConstants.Login_Pwd));
        // The preference is read directly, without getFrShare, to see the form in which the value
        // is kept.
        String raw = context.getSharedPreferences(ComConstants.SHARE_LOGIN_TAG, Context.MODE_PRIVATE)
                .getString(ComConstants.Login_Pwd, "");
        assertFalse(raw.isEmpty());
        assertFalse(raw.contains("123456"));
    }
}
