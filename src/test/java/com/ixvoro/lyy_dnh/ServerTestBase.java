package com.ixvoro.lyy_dnh;

import com.ixvoro.lyy_dnh.stub.StubServer;
import com.ixvoro.lyy_dnh.util.ComConstants;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the server stand-in for each test and points the app at it through FWQ_IP / FWQ_PORT. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        int port = server.start();
        CommonMethod_Share.setToShare(RuntimeEnvironment.getApplication(), ComConstants.FWQ_IP, "127.0.0.1");
        CommonMethod_Share.setToShare(RuntimeEnvironment.getApplication(), ComConstants.FWQ_PORT, String.valueOf(port));
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
