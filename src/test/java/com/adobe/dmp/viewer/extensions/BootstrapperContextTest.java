/*
 * Robolectric tests of the Bootstrapper context's functions, driven through the Viewer harness.
 * They cover device properties as JSON and initWebViewListening's need for a stage. They also
 * check how a WebView on the stage is wired: touches are forwarded to the page as events, a
 * touchstart the page takes cancels the gesture, long presses are consumed and local: URLs open in
 * a viewer. Further tests show that javaWebView calls made off the main thread run only once the
 * looper is idled, and cover clearWebView's URL matching, the startVideo intent, and purchase
 * requests after dispose. Helpers call javaWebView from a separate thread and dispatch touches at
 * (10, 20).
 */
package com.adobe.dmp.viewer.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.dmp.viewer.bootstrapper.ActivityWrapper;
import com.adobe.dmp.viewer.bootstrapper.VideoActivity;
import com.adobe.dmp.viewer.bootstrapper.Viewer;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BootstrapperContextTest {

    @Test
    public void getDevicePropertiesReturnsModelMakerAndSdk() throws Exception {
        // The function answers a JSON string holding the device's model, maker and SDK level.
        JSONObject properties = new JSONObject(new Viewer().call("getDeviceProperties").getAsString());
        assertEquals(Build.MODEL, properties.getString("DEVICE_NAME"));
        assertEquals(Build.MANUFACTURER, properties.getString("MANUFACTURER"));
        assertEquals(Build.VERSION.SDK_INT, properties.getInt("OS_VERSION"));
    }

    @Test
    public void initWebViewListeningNeedsTheStage() throws Exception {
        // This activity keeps its default content, with no FrameLayout stage set as the content
        // view.
        Activity empty = Robolectric.buildActivity(Activity.class).setup().get();
        FREContext context = new ViewerExtension().createContext("Bootstrapper");
        context.setActivity(empty);
        assertEquals("false", context.getFunctions().get("initWebViewListening").call(context, new FREObject[0]).toString());
    }

    @Test
    public void aWebViewOnTheStageIsWired() throws Exception {
        Viewer viewer = new Viewer().withPage();
        WebViewClient client = shadowOf(viewer.webView).getWebViewClient();
        // The extension installed its own client; the page still sees URLs it does not handle
        // itself.
        assertNotSame(viewer.page, client);

        touch(viewer, MotionEvent.ACTION_DOWN);
        // The touch was made at x 10, which reaches the page as the touchstart's clientX.
        assertEquals(10.0, viewer.page.event("touchstart").getDouble("clientX"), 0.0);
        touch(viewer, MotionEvent.ACTION_MOVE);
        assertNotNull(viewer.page.event("touchmove"));
        touch(viewer, MotionEvent.ACTION_UP);
        assertNotNull(viewer.page.event("touchend"));
        viewer.page.preventDefault = true;
        // With the page taking the touchstart, the wiring rewrites the same MotionEvent to
        // ACTION_CANCEL before the WebView sees it.
        assertEquals(MotionEvent.ACTION_CANCEL, touch(viewer, MotionEvent.ACTION_DOWN).getActionMasked());
        // the page keeps the rest of that gesture
        viewer.page.preventDefault = false;
        touch(viewer, MotionEvent.ACTION_MOVE);
        touch(viewer, MotionEvent.ACTION_UP);
        touch(viewer, MotionEvent.ACTION_DOWN);
        // Traced: the first gesture's DOWN, MOVE and UP, then the CANCEL of the second DOWN, whose
        // MOVE and UP never arrive, then the third DOWN.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN), viewer.touches);

        // The long-click listener returns true, so long presses are consumed.
        assertTrue(shadowOf(viewer.webView).getOnLongClickListener().onLongClick(viewer.webView));

        File page = File.createTempFile("page", ".html");
        // A local: URL naming an existing file is handled here and opened as a file: URI with
        // ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(viewer.webView, "local:" + page.getPath()));
        Intent browser = shadowOf(viewer.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("file:" + page.getPath(), browser.getDataString());
        // A local: URL whose file is missing is not opened and goes on to the page's client
        // instead.
        client.shouldOverrideUrlLoading(viewer.webView, "local:/missing.html");
        assertEquals("local:/missing.html", viewer.page.urls.get(viewer.page.urls.size() - 1));
    }

    @Test
    public void thePagesJavaWebViewCallsWork() throws Exception {
        Viewer viewer = new Viewer().withPage();
        onBridgeThread(viewer, "clearWebViewHistory");
        onBridgeThread(viewer, "setInitialScale", 150);
        // Calls from the bridge thread are only posted, so history is not yet cleared until the
        // looper runs below.
        assertFalse(shadowOf(viewer.webView).wasClearHistoryCalled());
        viewer.js("setFullScreenMode", "overlay");
        viewer.js("setTransparent");
        viewer.js("getPictureUpdated", "0");
        viewer.js("scrollTo", 0, 100);
        Viewer.idle();
        assertTrue(shadowOf(viewer.webView).wasClearHistoryCalled());
        assertTrue(ShadowLog.getLogsForTag("WebView").isEmpty());   // no call on the wrong thread
        // setFullScreenMode with "overlay" sets FLAG_FULLSCREEN on the host window.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                viewer.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(Color.TRANSPARENT, shadowOf(viewer.webView).getBackgroundColor());
        // getPictureUpdated reports back through a snapshot_ready event.
        assertNotNull(viewer.page.event("snapshot_ready"));
        // These read 0 here, with no content laid out.
        assertEquals(0, viewer.js("contentWidth"));
        assertEquals(0, viewer.js("contentHeight"));
    }

    @Test
    public void aWebViewWhoseClientCannotBeReadTakesNoServer() throws Exception {
        Viewer viewer = new Viewer().withPage();
        WebView page = viewer.webView;
        // A WebView whose client cannot be read, added beside the page so the extension tracks it
        // too.
        viewer.webView = new WebView(viewer.activity) {
            @Override
            public WebViewClient getWebViewClient() {
                throw new UnsupportedOperationException("not on this platform");
            }
        };
        ((ViewGroup) page.getParent()).addView(viewer.webView);
        viewer.js("getPictureUpdated", "0");
        viewer.js("startServerInstance", "");
        Viewer.idle();
        // Back on the original page, startServer still gets a successful serverSetup.
        viewer.webView = page;
        assertTrue(viewer.startServer("").getBoolean("success"));
    }

    @Test
    public void clearWebViewClearsTheWebViewItsUrlMatches() throws Exception {
        Viewer viewer = new Viewer().withPage();
        viewer.webView.loadUrl("file:///android_asset/folio/cover.html");
        WebView collected = new WebView(viewer.activity);
        ((ViewGroup) viewer.webView.getParent()).addView(collected);
        WebView blank = new WebView(viewer.activity);
        ((ViewGroup) viewer.webView.getParent()).addView(blank);
        // The wrapper tracks each WebView through a WeakReference in this set.
        Field webViews = ActivityWrapper.class.getDeclaredField("mWebViewSet");
        webViews.setAccessible(true);
        ActivityWrapper wrapper = ((BootstrapperContext) viewer.context).getActivityWrapper();
        // the web view without a URL yet comes first
        List<Object> ordered = new ArrayList<Object>();
        for (Object tracked : (Set<?>) webViews.get(wrapper)) {
            // Clearing this reference acts as if the view had been garbage collected.
            if (((WeakReference<?>) tracked).get() == collected) {
                ((WeakReference<?>) tracked).clear();
            }
            // The blank view is inserted at index 0 and every other reference is appended, so the
            // search meets the unloaded view and the cleared reference first.
            ordered.add(((WeakReference<?>) tracked).get() == blank ? 0 : ordered.size(), tracked);
        }
        webViews.set(wrapper, new LinkedHashSet<Object>(ordered));
        assertEquals("false", viewer.call("clearWebView", FREObject.newObject("file:///data/data/app/folio/other.html")).toString());
        assertFalse(shadowOf(viewer.webView).wasClearViewCalled());
        assertEquals("false", viewer.call("clearWebView", FREObject.newObject("ftp://folio/cover.html")).toString());
        assertEquals("true", viewer.call("clearWebView", FREObject.newObject("file:///data/data/app/folio/cover.html")).toString());
        assertTrue(shadowOf(viewer.webView).wasClearViewCalled());
    }

    @Test
    public void startVideoStartsTheVideoActivity() throws Exception {
        Viewer viewer = new Viewer();
        assertEquals("true", viewer.call("startVideo", FREObject.newObject("/sdcard/folio/tour.mp4")).toString());
        Intent video = shadowOf(viewer.activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video path travels as the "path" extra.
        assertEquals("/sdcard/folio/tour.mp4", video.getStringExtra("path"));
    }

    @Test
    public void disposeTakesTheActivityFromTheMarket() throws Exception {
        Viewer viewer = new Viewer().bridge("amazonMarket");
        // The barrier makes sure the bridge has taken the connection before dispose runs.
        viewer.barrier();
        viewer.context.dispose();
        viewer.send(4, "issue.1", "placement");
        // After dispose, request 4 is answered by 104 with RESULT_ERROR.
        assertEquals(104, viewer.next());
        assertEquals("RESULT_ERROR", viewer.utf());
        viewer.close();
    }

    /** Calls a javaWebView method from another thread, as the page's JavaScript bridge does. */
    private static void onBridgeThread(final Viewer viewer, final String name, final Object... args) throws Exception {
        Thread bridge = new Thread(new Runnable() {
            public void run() {
                try {
                    viewer.js(name, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // join only waits; an exception thrown in the thread does not reach the caller, so the
        // asserts after it are what catch a failed call.
        bridge.start();
        bridge.join();
    }

    private static MotionEvent touch(Viewer viewer, int action) {
        // Down and event times 0, at x 10 and y 20, with no meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 20, 0);
        // dispatchTouchEvent passes through the extension's wiring before the WebView's
        // onTouchEvent, and the event is returned so its rewritten action can be read.
        viewer.webView.dispatchTouchEvent(event);
        return event;
    }
}
