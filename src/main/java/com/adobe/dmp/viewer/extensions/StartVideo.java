/*
 * Starts video for a path string sent from ActionScript and passes this object to the shared
 * ActivityWrapper. call stores the context in a field, and callBack dispatches status events on
 * that stored context, so call must run before callBack.
 */
package com.adobe.dmp.viewer.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class StartVideo implements FREFunction {

    public static final String FUNCTION_NAME = "startVideo";

    private static final String CALLBACK_KEY = "videoStatusChanged";

    private BootstrapperContext bootContext;

    public FREObject call(FREContext context, FREObject[] args) {

        this.bootContext = (BootstrapperContext) context;

        FREObject returnValue = null;

        try {
            String path = args[0].getAsString();
            this.bootContext.getActivityWrapper().showVideoView(path, 0, this);
            // Returns true once showVideoView returns without throwing. Any exception yields null
            // instead.
            returnValue = FREObject.newObject(true);
        } catch (FREWrongThreadException e) {
            Log.e(BootstrapperContext.TAG, "ERROR " + e.getMessage());
        } catch (Exception e) {
            Log.e(BootstrapperContext.TAG, "ERROR " + e.getMessage());
        }

        return returnValue;
    }

    public void callBack(String status) {
        // Sends the status string under the videoStatusChanged event code on the context saved by
        // the latest call.
        this.bootContext.dispatchStatusEventAsync(CALLBACK_KEY, status);
    }
}
