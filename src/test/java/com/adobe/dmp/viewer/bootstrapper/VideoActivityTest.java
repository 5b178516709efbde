/*
 * Robolectric tests for VideoActivity as the extension's "startVideo" function launches it,
 * checked through the status events it sends back to the host. Each test has the shared Viewer
 * call startVideo and builds the activity from the intent that call started. It then finds the
 * VideoView inside the content view, fires the prepared listener by hand, and plays, pauses,
 * seeks, errors or leaves. assertEvent parses each recorded "videoStatusChanged" event and checks
 * its type, length and offset in seconds. setUp gives each test a fresh Viewer and one MediaPlayer
 * already prepared for PATH, which the listeners receive in place of the view's own player.
 */
package com.adobe.dmp.viewer.bootstrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Registered with ShadowMediaPlayer in setUp; the VideoView must be given this same path for
     * the prepared player's media info to apply.
     */
    private static final String PATH = "/sdcard/folio/tour.mp4";

    private Viewer mViewer;
    private MediaPlayer mPlayer;

    @Before
    public void setUp() throws Exception {
        mViewer = new Viewer();
        // A 120000 ms duration with no preparation delay, which the events report as a videoLength
        // of 120 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(120000, 0));
        // Handed to the view's prepared, completion and error listeners, so its 120 s duration is
        // the length every event reports.
        mPlayer = new MediaPlayer();
        mPlayer.setDataSource(PATH);
        mPlayer.prepare();
    }

    @Test
    public void thePlayersCallbacksReachTheViewer() throws Exception {
        ActivityController<VideoActivity> controller = startVideo();
        VideoView view = videoView(controller);
        assertEquals(PATH, shadowOf(view).getVideoPath());
        assertEquals(0, mViewer.statusEvents.size());   // nothing before the player is prepared

        // Each seekTo below yields a Paused then a Resumed event, with the Resumed offset kept
        // within 0..120: 200000 ms gives 120 and -1000 ms gives 0, while the Paused event that
        // follows the first seek reads 200.
        prepare(view);
        view.start();
        view.pause();
        view.start();
        view.seekTo(200000);
        view.seekTo(-1000);
        // The shadow never plays to the end, so completion is fired directly; it yields a Stopped
        // at full length and then a Completed with zeros.
        shadowOf(view).getOnCompletionListener().onCompletion(mPlayer);

        assertEvent(0, "Video Started", 120, 0);
        assertEvent(1, "Video Paused", 120, 0);
        assertEvent(2, "Video Resumed", 120, 0);
        assertEvent(3, "Video Paused", 120, 0);
        assertEvent(4, "Video Resumed", 120, 120);
        assertEvent(5, "Video Paused", 120, 200);
        assertEvent(6, "Video Resumed", 120, 0);
        assertEvent(7, "Video Stopped", 120, 120);
        assertEvent(8, "Video Completed", 0, 0);
        assertEquals(9, mViewer.statusEvents.size());
        // Completion also finishes the activity.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anErrorEndsTheVideo() throws Exception {
        ActivityController<VideoActivity> controller = startVideo();
        VideoView view = videoView(controller);
        prepare(view);
        view.start();
        // The error listener ends playback as completion does: Stopped at the current offset, then
        // Completed, with index 0 still the Started event.
        shadowOf(view).getOnErrorListener().onError(mPlayer, 1, 0);
        assertEvent(1, "Video Stopped", 120, 0);
        assertEvent(2, "Video Completed", 0, 0);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backOrLeavingEndsTheVideoOnce() throws Exception {
        ActivityController<VideoActivity> controller = startVideo();
        VideoView view = videoView(controller);
        prepare(view);
        // Back is sent to the VideoView itself, before any start, so the first event is Stopped at
        // offset 0.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEvent(0, "Video Stopped", 120, 0);
        controller.pause();
        // Back plus the pause leave exactly two events, so pausing after back adds no second
        // Stopped.
        assertEquals(2, mViewer.statusEvents.size());

        // The same Viewer is reused, so this second activity's events continue from index 2.
        controller = startVideo();
        prepare(videoView(controller));
        final List<String> lifecycle = new ArrayList<String>();
        // Registered after setup, so only the pause and destroy below are recorded; the exact list
        // shows each happens once.
        controller.get().getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) { lifecycle.add("paused"); }
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) { lifecycle.add("destroyed"); }
        });
        controller.pause();
        assertEvent(2, "Video Stopped", 120, 0);
        assertEquals(4, mViewer.statusEvents.size());
        controller.stop().destroy();
        assertEquals(Arrays.asList("paused", "destroyed"), lifecycle);
    }

    private ActivityController<VideoActivity> startVideo() throws Exception {
        mViewer.call("startVideo", FREObject.newObject(PATH));
        // startVideo only asks the host activity to start VideoActivity; the intent is taken from
        // its shadow and built here by hand.
        Intent intent = shadowOf(mViewer.activity).getNextStartedActivity();
        // setup runs create, start and resume, the state the listeners expect before prepare.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static VideoView videoView(ActivityController<VideoActivity> controller) {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // Assumes the activity's layout: a ViewGroup as the first child of content, holding the
        // VideoView as its first child.
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private void prepare(VideoView view) {
        // Robolectric's VideoView plays from start(); a real one waits for its player to be prepared
        view.suspend();
        // The listener gets the prepared mPlayer, which is where each event's 120 s length comes
        // from.
        shadowOf(view).getOnPreparedListener().onPrepared(mPlayer);
    }

    private void assertEvent(int index, String type, double length, double offset) throws Exception {
        String event = mViewer.statusEvents.get(index);
        // Viewer records code and level joined by a space, so this prefix is the code and the rest
        // is the JSON level holding an "event" object.
        assertTrue(event.startsWith("videoStatusChanged "));
        JSONObject json = new JSONObject(event.substring("videoStatusChanged ".length())).getJSONObject("event");
        assertEquals(type, json.getString("type"));
        // A delta of 0.0 demands exact values, which holds for whole seconds such as 120 and 200.
        assertEquals(length, json.getDouble("videoLength"), 0.0);
        assertEquals(offset, json.getDouble("videoOffset"), 0.0);
    }
}
