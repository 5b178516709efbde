/*
 * Drives the extension the way a host would, with one Robolectric Activity shared by both
 * contexts. Each context gets its Activity and status listener before any of its functions runs.
 * Every function is looked up in that context's own function map and invoked with that same
 * context. Results and events go to standard output in call order. The measurement log is read
 * only after disposal, so it holds every line logged under the measurement TAG up to that point,
 * disposal included.
 */
package com.solvivel.gardencoloradoANDROID;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.dmp.viewer.extensions.ViewerExtension;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the AIR runtime's part, under Robolectric, and no more: a host Activity whose content is a stage,
 * ViewerExtension initialized, its "Bootstrapper" and "Analytics" contexts created on that Activity, each of
 * their functions called once by name, each result and every status event printed, both contexts disposed.
 *
 * mvn -q test -Dtest=AirRuntimeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

    /**
     * The settings JSON that InitAnalyticsLibrary receives as its only argument; the flags are
     * JSON booleans, not quoted strings.
     */
    private static final String SETTINGS = "{\"account\":\"dps-account\",\"charSet\":\"UTF-8\",\"currencyCode\":\"USD\","
            + "\"trackingServer\":\"metrics.example.com\",\"channel\":\"Garden\",\"movieID\":\"movie-7\","
            + "\"applicationVersion\":\"3\",\"segmentID\":\"seg-1\",\"codeBaseVersion\":\"cb-1\",\"viewerType\":\"android\","
            + "\"isTrackingServiceEnabled\":true,\"isOptInDialogEnabled\":false,\"isDebugTrackingEnabled\":false,"
            + "\"isSSLEnabled\":true,\"trackClickMap\":false,\"trackLocal\":false}";

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));

        ViewerExtension extension = new ViewerExtension();
        extension.initialize();
        FREContext bootstrapper = createContext(extension, "Bootstrapper", activity);
        FREContext analytics = createContext(extension, "Analytics", activity);

        call(bootstrapper, "getDeviceProperties");
        call(bootstrapper, "initWebViewListening");
        call(bootstrapper, "clearWebView", FREObject.newObject("http://example.com/folio/cover.html"));
        call(bootstrapper, "startVideo", FREObject.newObject("/sdcard/folio/tour.mp4"));
        call(analytics, "InitAnalyticsLibrary", FREObject.newObject(SETTINGS));
        call(analytics, "TrackAnalyticsEvent", FREObject.newObject(
                "{\"isContent\":true,\"pageName\":\"Cover\",\"eVar1\":\"Page View\"}"));

        bootstrapper.dispose();
        analytics.dispose();
        extension.dispose();
        // ShadowLog holds what Robolectric captured from android.util.Log, so this prints the
        // lines the measurement stub wrote under its TAG.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ADMS_Measurement.TAG)) {
            System.out.println("analytics: " + item.msg);
        }
    }

    private static FREContext createContext(ViewerExtension extension, String name, Activity activity) {
        FREContext context = extension.createContext(name);
        context.setActivity(activity);
        // The stub FREContext calls this listener directly from dispatchStatusEventAsync, so each
        // status line prints in order, between the result lines of the calls that caused it.
        context.setStatusListener(new FREContext.StatusListener() {
            public void onStatusEvent(String code, String level) {
                System.out.println("status event: " + code + " " + level);
            }
        });
        return context;
    }

    private static void call(FREContext context, String function, FREObject... args) {
        // A name the context does not register makes get return null and the call throw
        // NullPointerException, which fails the test; a null result prints as "null".
        System.out.println(function + " -> " + context.getFunctions().get(function).call(context, args));
    }
}
