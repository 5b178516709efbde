/*
 * A test harness that stands in for the host runtime, the viewer's page and the socket client
 * around the Bootstrapper context. The constructor resets static state, builds a Robolectric
 * Activity whose content is a FrameLayout stage, creates the context on it and records each status
 * event it dispatches. withPage adds a WebView in an overlay and returns the harness. startServer
 * asks the page's javaWebView for the bridge and waits for the serverSetup event; connect opens
 * the socket and sends the token. send, next, utf, integer and parts then speak the bridge's int
 * and UTF framing. Work the extension posts only runs when idle or waitUntil drives the main
 * looper, so every wait goes through them.
 */
package com.adobe.dmp.viewer.bootstrapper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adobe.auth.TokenServiceImpl;
import com.adobe.dmp.viewer.extensions.ViewerExtension;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the AIR runtime, the viewer's page and the viewer's socket client around the extension.
 */
public class Viewer {

    /** The viewer's page: records what the bridge sends it. */
    public static class Page extends WebViewClient {
        /**
         * Every URL handed to shouldOverrideUrlLoading, in order, which is how bridge events reach
         * the test.
         */
        public final List<String> urls = new ArrayList<String>();
        /**
         * Returned from shouldOverrideUrlLoading, so setting it true tells the caller the page
         * handled the URL.
         */
        public boolean preventDefault;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            urls.add(url);
            return preventDefault;
        }

        /** The last java:// event of that type, or null. */
        public JSONObject event(String type) throws Exception {
            JSONObject found = null;
            for (String url : urls) {
                // Takes the text after "://", URL-decodes it and parses it as JSON with an
                // optional "event" object.
                JSONObject event = new JSONObject(Uri.decode(url.substring(url.indexOf("://") + 3))).optJSONObject("event");
                // Later matches overwrite earlier ones, so the last event of that type wins.
                if (url.startsWith("java://") && event != null && type.equals(event.optString("type"))) {
                    found = event;
                }
            }
            return found;
        }
    }

    public final Activity activity;
    public final FrameLayout stage;
    public final FREContext context;
    /**
     * Each entry is the dispatched code and level joined by one space, in dispatch order.
     */
    public final List<String> statusEvents = new ArrayList<String>();
    /** The touch actions that reached the page's WebView. */
    public final List<Integer> touches = new ArrayList<Integer>();
    /**
     * Left assignable so a test can point js at another WebView; js reads whatever this holds at
     * call time.
     */
    public WebView webView;
    public Page page;

    private Socket mSocket;
    /**
     * Lets next peek one byte to tell a closed connection from a response without losing that
     * byte.
     */
    private PushbackInputStream mPushback;
    private DataInputStream mIn;
    private DataOutputStream mOut;

    /** A host Activity with a stage, and the "Bootstrapper" context created on it. */
    public Viewer() throws Exception {
        // Runs before anything else so billing and token state from an earlier test cannot leak
        // into this one.
        resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stage = new FrameLayout(activity);
        // The stage becomes the content view; initWebViewListening answers false for an activity
        // without one.
        activity.setContentView(stage);
        context = new ViewerExtension().createContext("Bootstrapper");
        // Activity and listener are set before any function call, so every event dispatched
        // afterwards is recorded.
        context.setActivity(activity);
        context.setStatusListener(new FREContext.StatusListener() {
            public void onStatusEvent(String code, String level) {
                statusEvents.add(code + " " + level);
            }
        });
    }

    public FREObject call(String function, FREObject... args) {
        return context.getFunctions().get(function).call(context, args);
    }

    /** initWebViewListening, then a page's WebView added in an overlay on the stage. */
    public Viewer withPage() throws Exception {
        // initWebViewListening answers "true" or "false" as text; the page is only added after it
        // succeeds.
        assertTrue(Boolean.parseBoolean(call("initWebViewListening").toString()));
        RelativeLayout overlay = new RelativeLayout(activity);
        stage.addView(overlay);
        // Records each masked action before the WebView handles it, so tests see only touches that
        // got through the extension's wiring.
        webView = new WebView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                touches.add(event.getActionMasked());
                return super.onTouchEvent(event);
            }
        };
        page = new Page();
        // The extension puts its own client in place of this one and passes URLs on to it.
        webView.setWebViewClient(page);
        overlay.addView(webView);
        return this;
    }

    /** Calls a method of the page's javaWebView. */
    public Object js(String name, Object... args) throws Exception {
        // The shadow keeps interfaces added with addJavascriptInterface under their name;
        // "javaWebView" is the page bridge.
        Object bridge = shadowOf(webView).getJavascriptInterface("javaWebView");
        // Takes the first public method with that name, so overloads are not told apart and args
        // must fit its parameters.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // Lets invoke reach a public method declared in a class that is not itself public.
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The page asks for the bridge; returns its serverSetup event. */
    public JSONObject startServer(String marketId) throws Exception {
        js("startServerInstance", marketId);
        waitUntil(() -> event("serverSetup") != null);
        return page.event("serverSetup");
    }

    /** Connects to the bridge on the local host and sends the token. */
    public void connect(JSONObject serverSetup, int token) throws Exception {
        mSocket = new Socket(InetAddress.getLocalHost(), serverSetup.getInt("port"));
        mPushback = new PushbackInputStream(mSocket.getInputStream());
        mIn = new DataInputStream(mPushback);
        mOut = new DataOutputStream(mSocket.getOutputStream());
        // The token is the first thing sent on the connection; bridge passes the one from
        // serverSetup.
        mOut.writeInt(token);
        mOut.flush();
    }

    public Viewer bridge(String marketId) throws Exception {
        JSONObject setup = withPage().startServer(marketId);
        connect(setup, setup.getInt("token"));
        return this;
    }

    /** Sends a request: its code, then each field (an Integer as an int, anything else as UTF). */
    public void send(int code, Object... fields) throws Exception {
        mOut.writeInt(code);
        for (Object field : fields) {
            // An Integer goes as a four-byte big-endian int; anything else goes through writeUTF,
            // with its two-byte length prefix.
            if (field instanceof Integer) {
                mOut.writeInt((Integer) field);
            } else {
                mOut.writeUTF(field.toString());
            }
        }
        mOut.flush();
    }

    /** Waits for the next response and returns its code, or -1 when the bridge closed the connection. */
    public int next() throws Exception {
        // Ten seconds in all, read in 10 ms slices so the main looper is idled between tries.
        long end = System.currentTimeMillis() + 10000;
        mSocket.setSoTimeout(10);
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                int b = mPushback.read();
                // End of stream: the bridge closed the connection.
                if (b < 0) {
                    return -1;
                }
                // The peeked byte is pushed back so readInt sees all four bytes of the code.
                mPushback.unread(b);
                // Once a response has begun, the rest is read with a longer blocking timeout.
                mSocket.setSoTimeout(5000);
                return mIn.readInt();
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        throw new AssertionError("no response");
    }

    public String utf() throws Exception {
        return mIn.readUTF();
    }

    public int integer() throws Exception {
        return mIn.readInt();
    }

    /** A string written in parts. */
    public String parts() throws Exception {
        StringBuilder text = new StringBuilder();
        // A count, then that many UTF chunks joined in order: 2, "ab", "cd" gives "abcd"; a count
        // of 0 gives "".
        for (int count = mIn.readInt(); count > 0; count--) {
            text.append(mIn.readUTF());
        }
        return text.toString();
    }

    /** Echo as a barrier: everything asked before it has been answered when it comes back. */
    public void barrier() throws Exception {
        // Request 0 echoes its string back under response code 100.
        send(0, "barrier");
        org.junit.Assert.assertEquals(100, next());
        org.junit.Assert.assertEquals("barrier", utf());
    }

    public void close() throws Exception {
        if (mSocket != null) {
            mSocket.close();
            // About 200 ms of idling after the close, so the extension's handling of the dropped
            // connection runs before the test goes on.
            for (int i = 0; i < 20; i++) {
                idle();
                Thread.sleep(10);
            }
        }
    }

    /**
     * Wraps the checked exception so the lookup can sit inside a BooleanSupplier lambda.
     */
    private JSONObject event(String type) {
        try {
            return page.event(type);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Plays the system: runs the main looper, and the BillingService for each intent started for it. */
    public static void idle() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Only BillingService intents are run, by building that service and delivering the intent
        // with start id 1; any other started service is dropped.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (intent.getComponent() != null && BillingService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(BillingService.class, intent).create().startCommand(0, 1);
            }
            // The looper is idled after each service, since handling an intent may post work or
            // start another service.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested first, so one that already holds returns at once; the 5 ms sleep
        // lets the bridge's own threads move on.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(5);
        }
    }

    /** What the process held from an earlier test. */
    private static void resetStatics() throws Exception {
        set(ActivityWrapper.class, "sBillingController", null);
        // Each name must match a static field declared on that class itself, or every Viewer
        // construction throws NoSuchFieldException.
        for (String name : new String[] { "bridgeClient", "context", "username", "token" }) {
            set(TokenServiceImpl.class, name, null);
        }
        set(BillingService.class, "mService", null);
        // These collections are emptied rather than set to null, so they must already exist.
        for (String name : new String[] { "mSentRequests", "mPurchaseInfoNonces" }) {
            ((Map<?, ?>) get(BillingService.class, name)).clear();
        }
        ((List<?>) get(BillingService.class, "mPendingRequests")).clear();
        PurchasingManager.reset();
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works only for static fields; an instance field would throw here.
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
