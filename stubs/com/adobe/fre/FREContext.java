/*
 * Stand-in for the Adobe AIR runtime's FREContext (AIR Native Extension API). The AIR runtime is the
 * host program and no registry serves it: the host gives a context its Activity and a status listener.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    /** What the host does with the status events a context dispatches. */
    public interface StatusListener {
        void onStatusEvent(String code, String level);
    }

    private Activity mActivity;
    private StatusListener mStatusListener;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setStatusListener(StatusListener listener) {
        mStatusListener = listener;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (mStatusListener != null) {
            mStatusListener.onStatusEvent(code, level);
        }
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
