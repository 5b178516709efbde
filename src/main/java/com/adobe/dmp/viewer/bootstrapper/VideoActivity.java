/*
 * Full-screen activity that plays the video file named by the intent extra "path" from the "time"
 * offset in milliseconds, and reports playback to the shared VideoEventSerializer in
 * ActivityWrapper. CustomVideoView overrides start, pause, seekTo and stopPlayback to notify
 * VideoCallbackHandler before delegating. It passes whether the video was playing and the position
 * in seconds. The handler sends events only after onPrepared sets mVideoStarted. It finishes the
 * activity on completion, error, back key or stopPlayback. Because onAppDestroy clears the flag,
 * completion is reported at most once.
 */
package com.adobe.dmp.viewer.bootstrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.adobe.dmp.viewer.bootstrapper.ActivityWrapper.VideoEventSerializer;

public class VideoActivity extends Activity {
    public static final String TAG = "VideoActivity";
    private FrameLayout mVideoLayout;
    private CustomVideoView mVideoView;
    private CustomMediaController mController;
    private VideoCallbackHandler mVideoCallbackHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
    	// requestWindowFeature has to run before setContentView, or Android rejects the window
    	// feature.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        mVideoLayout = new FrameLayout(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        
        mVideoView = new CustomVideoView(this);
        mVideoView.setWillNotDraw(false);
        mController = new CustomMediaController(this);
        
        mVideoView.setMediaController(mController); 
        
        // The serializer is read from ActivityWrapper's static field once, here; later changes to
        // that field are not seen by this activity.
        mVideoCallbackHandler = new VideoCallbackHandler(ActivityWrapper.mVideoEventSerializer);
        mVideoView.setOnCompletionListener(mVideoCallbackHandler);
        mVideoView.setOnPreparedListener(mVideoCallbackHandler);
        mVideoView.setOnErrorListener(mVideoCallbackHandler);
        
        mVideoLayout.addView(mVideoView, params);
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT, 
        		FrameLayout.LayoutParams.MATCH_PARENT, 
        		Gravity.CENTER);
        
        setContentView(mVideoLayout, layoutParams);
        
        Intent intent = getIntent();
        String filepath = intent.getExtras().getString("path");
        int offset = intent.getExtras().getInt("time");
        mVideoView.setVideoPath(filepath);
        // This runs through CustomVideoView.seekTo, but mVideoStarted is still false, so the
        // initial seek only positions playback and reports nothing.
        mVideoView.seekTo(offset);
    }

    
    @Override
    protected void onStart() {
    	mVideoLayout.setVisibility(View.VISIBLE);
        mVideoLayout.bringToFront();
        mVideoLayout.requestFocus();
        // Before onPrepared, mVideoStarted is false and this start sends no event.
        mVideoView.start();
    	super.onStart();
    }

    @Override
    public void onPause() {
    	// Leaving the activity stops playback, which through onAppDestroy reports completion and
    	// finishes the activity.
    	mVideoView.stopPlayback();
    	super.onPause();
    }
    
    @Override 
    public void onDestroy() { 
    	// After onPause has already stopped playback, onAppDestroy finds the flag cleared, so no
    	// second completion is reported.
    	mVideoView.stopPlayback();
    	super.onDestroy();
    } 

    class CustomMediaController extends MediaController {
    	public CustomMediaController(Context context) {
    		super(context);
    	}
    	
        @Override
        public void show(int timeout) {
            super.show(timeout);
        }

        @Override
        public void show() {
        	super.show();
        }
    	
        @Override
        public void hide() {
        	super.hide();
        }
    }
    
    class CustomVideoView extends VideoView {

		public CustomVideoView(Context context) {
			super(context);
		}
		
		@Override
		public void start() {
			// Reporting before super.start keeps isPlaying at its value before the call. A pause
			// at 12500 ms is passed as 12.5 seconds.
			mVideoCallbackHandler.onStart(isPlaying(), getCurrentPosition() / 1000.0);
			super.start();
		}
		
		@Override
		public void pause() {
			mVideoCallbackHandler.onPause(isPlaying(), getCurrentPosition() / 1000.0);
			super.pause();
		}
		
		@Override
		public void seekTo(int msec) {
			mVideoCallbackHandler.onSeek(isPlaying(), getCurrentPosition() / 1000.0, msec / 1000.0);
			super.seekTo(msec);
		}
		
		@Override
		public void stopPlayback() {
			mVideoCallbackHandler.onAppDestroy(getCurrentPosition() / 1000.0);
			super.stopPlayback();
		}
		
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean retVal = true;
	        
	        // Returning true consumes the back key. The activity ends through onAppDestroy rather
	        // than default back handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	// The back key ends playback and reports the current position.
	            mVideoCallbackHandler.onAppDestroy(mVideoView.getCurrentPosition() / 1000.0);
	        } else {
	            retVal =  super.onKeyDown(keyCode, event);   
	        }
	        
	        return retVal;
	    }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hides the controller whenever the configuration changes, such as on rotation.
		mController.hide();
	}
	
	public class VideoCallbackHandler implements OnCompletionListener, OnPreparedListener, OnErrorListener {
		private VideoEventSerializer mEventSerializer;
		private double mVideoLength;
		private boolean mVideoStarted;
		
		public VideoCallbackHandler (VideoEventSerializer eventSerializer) {
			mEventSerializer = eventSerializer;
			mVideoLength = 0.0;
			mVideoStarted = false;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Reports the full duration as the final offset, e.g. 90000 ms as 90.0.
			onAppDestroy(mp.getDuration() / 1000.0);
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			mVideoStarted = true;
			mVideoLength = mp.getDuration() / 1000.0;
		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Clearing the flag first means later stopPlayback or onCompletion calls report
			// nothing. Under MediaPlayer's contract, a false return makes it call onCompletion,
			// which is then silent.
			mVideoStarted = false;
			finish();
			return mEventSerializer.onError(mp, what, extra);
		}
		
		public void onStart(boolean playingStatus, double currentOffset) { 
			// Reports only a change from not playing to playing. If the serializer's onStart
			// returns false, the same position is sent as onResume instead.
			if (!playingStatus && mVideoStarted) { 
				if (!mEventSerializer.onStart(mVideoLength, currentOffset)) {
					mEventSerializer.onResume(mVideoLength, currentOffset);
				}
			} 
		}
		
		public void onPause(boolean playingStatus, double currentOffset) { 
			if (playingStatus && mVideoStarted) { 
				mEventSerializer.onPause(mVideoLength, currentOffset);
			} 
		}
		
		public void onSeek(boolean playingStatus, double pauseAt, double seekTo) { 
			if (playingStatus && mVideoStarted) {
				// The target is clamped to [0, length]: with a 60 s video, a seek to 75 s becomes
				// 60. The seek is reported as a pause at the old position followed by a resume at
				// the target.
				if (seekTo < 0) {
					seekTo = 0;
				} else if (seekTo > mVideoLength) {
					seekTo = mVideoLength;
				}
				
				mEventSerializer.onPause(mVideoLength, pauseAt);
				mEventSerializer.onResume(mVideoLength, seekTo);
			} 
		}
		
		public void onAppDestroy(double currentOffset) {
			// The flag makes this run once, so finish and onCompletion are not repeated by later
			// back, pause or destroy calls.
			if (mVideoStarted) {
				mVideoStarted = false;
				finish();
				mEventSerializer.onCompletion(mVideoLength, currentOffset);
			}
		}
    }
}
