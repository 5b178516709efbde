/*
 * Checks the socket bridge itself: server setup and the token handshake, echo, device id, property
 * requests that set window flags and a wifi lock, and tokens pushed through TokenService. Requests
 * go out as a code and string fields, and replies are read with next() and utf(). A wrong
 * handshake token or an unknown request code ends the connection, which next() reports as -1.
 */
package com.adobe.dmp.viewer.bootstrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.adobe.auth.ITokenService;
import com.adobe.auth.TokenService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketBridgeTest {

    /**
     * The bits that superfullscreen sets: the top bit and 1024, which is
     * WindowManager.LayoutParams.FLAG_FULLSCREEN.
     */
    private static final int FLAG_SUPER_FULLSCREEN = 0x80000000 | 1024;
    private static final int FLAG_FORCE_NOT_FULLSCREEN = 0x800;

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
        // startServer returns JSON with success, port and token. Connecting with that token lets
        // the echo through, while aWrongTokenClosesTheConnection sends token plus 1.
        mViewer.connect(setup, setup.getInt("token"));

        // Request 0 echoes its field back in a 100 reply.
        mViewer.send(0, "hello");
        assertEquals(100, mViewer.next());
        assertEquals("hello", mViewer.utf());
    }

    @Test
    public void deviceIdIsTheAndroidId() throws Exception {
        mViewer = new Viewer().bridge("androidMarket");
        // ANDROID_ID is set through the content resolver so that request 1 answers with a known
        // value.
        Settings.Secure.putString(mViewer.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");

        mViewer.send(1);
        assertEquals(101, mViewer.next());
        assertEquals("device-42", mViewer.utf());
    }

    @Test
    public void propertiesSetTheWindowModeAndTheWifiLock() throws Exception {
        mViewer = new Viewer().bridge("androidMarket");

        assertEquals("superfullscreen", setProperty("FULLSCREEN_MODE", "superfullscreen"));
        // Each mode is checked under a mask of both flags. superfullscreen sets both bits of
        // FLAG_SUPER_FULLSCREEN, below leaves only 0x800, and overlay leaves only 1024, so each
        // switch clears what the one before it set.
        assertEquals(FLAG_SUPER_FULLSCREEN, windowFlags() & FLAG_SUPER_FULLSCREEN);
        setProperty("FULLSCREEN_MODE", "below");
        assertEquals(FLAG_FORCE_NOT_FULLSCREEN, windowFlags() & (FLAG_SUPER_FULLSCREEN | FLAG_FORCE_NOT_FULLSCREEN));
        setProperty("FULLSCREEN_MODE", "overlay");
        assertEquals(1024, windowFlags() & (FLAG_SUPER_FULLSCREEN | FLAG_FORCE_NOT_FULLSCREEN));

        mViewer.send(7, "get", "FULLSCREEN_MODE");
        assertEquals(107, mViewer.next());
        // get answers with the value last set, overlay, inside the 107 JSON.
        assertEquals("overlay", new JSONObject(mViewer.utf()).getString("value"));

        WifiManager wifi = (WifiManager) mViewer.activity.getSystemService(Context.WIFI_SERVICE);
        setProperty("WIFI_LOCK", "true");
        // WIFI_LOCK true holds one lock, and "no" releases it back to 0.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        setProperty("WIFI_LOCK", "no");
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void tokensFromTheTokenServiceReachTheViewer() throws Exception {
        mViewer = new Viewer().bridge("androidMarket");
        mViewer.send(9);
        // Before any token has been pushed, request 9 answers 110.
        assertEquals(110, mViewer.next());

        // another app binds the token service
        TokenService service = Robolectric.buildService(TokenService.class).create().get();
        // Binds as another app would and wraps the returned binder in the interface proxy.
        ITokenService tokens = ITokenService.Stub.asInterface(service.onBind(new Intent("com.adobe.auth.ITokenService")));
        tokens.setUserInfo("reader", "secret");
        // setUserInfo pushes a 109 reply with no request from the viewer. A later request 9 sends
        // the same user and token again.
        assertNewToken("reader", "secret");
        mViewer.send(9);
        assertNewToken("reader", "secret");

        mViewer.send(10);
        mViewer.send(9);
        // After request 10 acknowledges the token, request 9 answers 110 again.
        assertEquals(110, mViewer.next());

        tokens.logout();
        // logout pushes a 109 reply with an empty user and an empty token.
        assertNewToken("", "");
    }

    @Test
    public void aWrongTokenClosesTheConnection() throws Exception {
        mViewer = new Viewer().withPage();
        JSONObject setup = mViewer.startServer("androidMarket");
        mViewer.connect(setup, setup.getInt("token") + 1);
        mViewer.send(0, "hello");
        // -1 from next() means the connection was closed instead of answered.
        assertEquals(-1, mViewer.next());
    }

    @Test
    public void anUnknownRequestClosesTheConnection() throws Exception {
        mViewer = new Viewer().bridge("androidMarket");
        // 42 is beyond the request types, so forOrdinal maps it to REQUEST_UNKNOWN.
        mViewer.send(42);
        assertEquals(-1, mViewer.next());
    }

    /**
     * Sends a set request, checks the name in the 107 reply's JSON and returns the value it
     * reports.
     */
    private String setProperty(String name, String value) throws Exception {
        mViewer.send(7, "set", name, value);
        assertEquals(107, mViewer.next());
        JSONObject response = new JSONObject(mViewer.utf());
        assertEquals(name, response.getString("name"));
        return response.getString("value");
    }

    private int windowFlags() {
        return mViewer.activity.getWindow().getAttributes().flags;
    }

    private void assertNewToken(String username, String token) throws Exception {
        // A 109 reply carries two UTF strings, the user name first and then the token.
        assertEquals(109, mViewer.next());
        assertEquals(username, mViewer.utf());
        assertEquals(token, mViewer.utf());
    }
}
