package com.adobe.dmp.viewer.bootstrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketBridgeTest {

    private Viewer mViewer;

    @After
    public void tearDown() throws Exception {
        mViewer.close();
    }

    @Test
    public void startServerInstanceSendsServerSetupAndEchoAnswers() throws Exception {
        mViewer = new Viewer().withPage();
        JSONObject setup = mViewer.startServer("androidMarket");
        assertTrue(setup.getBoolean("success"));
        assertTrue(setup.getInt("port") > 0);
        mViewer.connect(setup, setup.getInt("token"));

        mViewer.send(0, "hello");
        assertEquals(100, mViewer.next());
        assertEquals("hello", mViewer.utf());
    }
}
