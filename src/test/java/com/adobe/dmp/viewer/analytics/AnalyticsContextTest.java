/*
 * Drives the Analytics extension context through its FRE functions, InitAnalyticsLibrary and
 * TrackAnalyticsEvent, and checks what the measurement SDK logged under the ADMS tag. Each test
 * builds a fresh activity and context, clears the static tracker, initialises with settings JSON,
 * then sends event JSON and reads the hits back from ShadowLog in logged order. hits() drops the
 * lifecycle lines so that hit indexes count only tracking calls. logged() searches the Analytics
 * tag for the prefixes of error messages.
 */
package com.adobe.dmp.viewer.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.dmp.viewer.extensions.ViewerExtension;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsContextTest {

    /**
     * A complete settings object. The tests expect its channel, applicationVersion, segmentID,
     * codeBaseVersion and viewerType to reappear in every page view as channel, eVar2/prop2,
     * eVar18/prop18, eVar30 and eVar33/prop33.
     */
    private static final String SETTINGS = "{\"account\":\"dps-account\",\"charSet\":\"UTF-8\",\"currencyCode\":\"USD\","
            + "\"trackingServer\":\"metrics.example.com\",\"channel\":\"Garden\",\"movieID\":\"movie-7\","
            + "\"applicationVersion\":\"3.1\",\"segmentID\":\"seg-9\",\"codeBaseVersion\":\"cb-30\",\"viewerType\":\"android\","
            + "\"isTrackingServiceEnabled\":true,\"isOptInDialogEnabled\":false,\"isDebugTrackingEnabled\":false,"
            + "\"isSSLEnabled\":true,\"trackClickMap\":false,\"trackLocal\":false}";

    private FREContext mContext;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so the context hands the
        // tracker a live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mContext = new ViewerExtension().createContext("Analytics");
        mContext.setActivity(activity);
        // no tracker from an earlier test
        Field tracker = OmnitureAnalyticsTracker.class.getDeclaredField("mTracker");
        // The field is not public, so it needs setAccessible. Passing null as the target works
        // only because mTracker is static.
        tracker.setAccessible(true);
        tracker.set(null, null);
    }

    @Test
    public void pageViewsAndLinksAreTrackedWithTheSettings() throws Exception {
        call("InitAnalyticsLibrary", SETTINGS);
        call("TrackAnalyticsEvent", "{\"isContent\":true,\"pageName\":\"Cover\",\"events\":\"event1\","
                + "\"products\":\";issue.1\",\"eVar1\":\"Page View\",\"eVar5\":\"cover\"}");
        // Index 0 is the page view, because hits() skips the lifecycle lines that may come before
        // it.
        String hit = hits().get(0);
        // Some parts end in a space so that a value can't pass by being a prefix of a longer one;
        // for example, "channel=Garden " fails if the channel were longer. prop5 mirrors the
        // event's eVar5. codeBaseVersion is checked only as eVar30.
        for (String part : new String[] { "track account=dps-account server=metrics.example.com", "channel=Garden ",
                "appState=Cover ", "events=event1 ", "products=;issue.1", "eVar1=Page View", "eVar5=cover", "prop5=cover",
                "eVar2=3.1", "prop2=3.1", "eVar18=seg-9", "prop18=seg-9", "eVar30=cb-30", "eVar33=android", "prop33=android" }) {
            assertTrue(hit + " lacks " + part, hit.contains(part));
        }

        // With isContent false the event becomes a link call: type o, the pageName as its name,
        // and none of the eVars in the hit.
        call("TrackAnalyticsEvent", "{\"isContent\":false,\"pageName\":\"Share\",\"eVar1\":\"Share Link\"}");
        assertEquals("trackLink type=o name=Share", hits().get(1));
    }

    @Test
    public void onlyThePersistentEVarsSurviveTheNextEvent() throws Exception {
        call("InitAnalyticsLibrary", SETTINGS);
        call("TrackAnalyticsEvent", "{\"isContent\":true,\"pageName\":\"Cover\",\"eVar1\":\"Page View\",\"eVar5\":\"cover\"}");
        call("TrackAnalyticsEvent", "{\"isContent\":true,\"pageName\":\"Page 2\",\"eVar1\":\"Page View\"}");
        String hit = hits().get(1);
        // The cover's eVar5 is not carried into the next page view, while the four eVars taken
        // from the settings are sent again.
        assertFalse(hit, hit.contains("eVar5"));
        assertTrue(hit, hit.contains("eVar2=3.1") && hit.contains("eVar18=seg-9")
                && hit.contains("eVar30=cb-30") && hit.contains("eVar33=android"));
    }

    @Test
    public void badSettingsAreLoggedAndWhatCameIsUsed() throws Exception {
        call("InitAnalyticsLibrary", "not json");
        // Unparsable settings are logged with a message that starts with a space and the function
        // name.
        assertTrue(logged(" InitAnalyticsLibrary exception"));
        // The same context is disposed and then called again, so its functions must still answer
        // after dispose.
        mContext.dispose();

        // JSON that parses but lacks the other settings makes the call return null to AIR and log
        // the AnalyticsSettings message.
        assertNull(call("InitAnalyticsLibrary", "{\"account\":\"dps-account\"}"));
        assertTrue(logged("JSONException - Could not build AnalyticsSettings"));
        // The settings still load without isSSLEnabled. Garden is replaced by Yard so that
        // channel=Yard in the hit proves these settings are the ones in use.
        call("InitAnalyticsLibrary", SETTINGS.replace("\"isSSLEnabled\":true,", "").replace("Garden", "Yard"));
        // an event without an event name is tracked as a page view
        call("TrackAnalyticsEvent", "{\"isContent\":true,\"pageName\":\"Back\"}");
        String hit = hits().get(0);
        assertTrue(hit, hit.contains("appState=Back ") && hit.contains("channel=Yard ") && hit.contains("eVar2=3.1"));
    }

    @Test
    public void videoEventsGiveTheMediaCalls() throws Exception {
        call("InitAnalyticsLibrary", SETTINGS);
        // The two extra FRE arguments of each event are a length of 60 and a position, and eVar26
        // names the media. Four events give six calls: started opens and plays at 0, paused stops
        // at 10, resumed plays at 10, and stopped stops at 60 and then closes.
        video("Video Started", 0);
        video("Video Paused", 10);
        video("Video Resumed", 10);
        video("Video Stopped", 60);
        List<String> expected = new ArrayList<String>();
        expected.add("media open name=Tour length=60.0 player=Android Native Player");
        expected.add("media play name=Tour offset=0.0 player=Android Native Player");
        expected.add("media stop name=Tour offset=10.0 player=Android Native Player");
        expected.add("media play name=Tour offset=10.0 player=Android Native Player");
        expected.add("media stop name=Tour offset=60.0 player=Android Native Player");
        expected.add("media close name=Tour player=Android Native Player");
        // Comparing whole lists checks the order and that no other tracking hit was logged.
        assertEquals(expected, hits());
    }

    @Test
    public void disposeStopsTheTrackersActivity() throws Exception {
        call("InitAnalyticsLibrary", SETTINGS);
        mContext.dispose();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ADMS");
        // The last ADMS line, lifecycle lines included, must be stopActivity with the class name
        // of the activity set in setUp.
        assertEquals("stopActivity android.app.Activity", logs.get(logs.size() - 1).msg);
    }

    /**
     * Calls a registered FRE function by name. The JSON is always the first argument and any extra
     * FREObjects follow in order; video() passes three: JSON, length and position.
     */
    private FREObject call(String function, String json, FREObject... more) throws Exception {
        FREObject[] args = new FREObject[more.length + 1];
        args[0] = FREObject.newObject(json);
        System.arraycopy(more, 0, args, 1, more.length);
        return mContext.getFunctions().get(function).call(mContext, args);
    }

    private void video(String type, double position) throws Exception {
        call("TrackAnalyticsEvent", "{\"isContent\":true,\"eVar1\":\"" + type + "\",\"eVar26\":\"Tour\"}",
                FREObject.newObject(60.0), FREObject.newObject(position));
    }

    private static boolean logged(String start) {
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // |= keeps scanning every item, so a match anywhere in the Analytics log counts.
            logged |= item.msg.startsWith(start);
        }
        return logged;
    }

    /** What the measurement SDK sent, but its lifecycle. */
    private static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADMS")) {
            // Both lifecycle prefixes are dropped so that tests can index hits from 0 whenever the
            // tracker logged startActivity or stopActivity.
            if (!item.msg.startsWith("startActivity") && !item.msg.startsWith("stopActivity")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }
}
