package com.adobe.dmp.viewer.bootstrapper;

import android.app.Activity;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebViewClient;

import com.adobe.auth.TokenServiceImpl;
import com.adobe.dmp.viewer.bootstrapper.bridge.Environment;
import com.adobe.dmp.viewer.bootstrapper.bridge.EnvironmentProperty;
import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;
import com.adobe.dmp.viewer.bootstrapper.bridge.SocketBridge;
import com.adobe.dmp.viewer.bootstrapper.bridge.SocketBridgeClient;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseAuthTokenNew;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseAuthTokenNone;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseDeviceId;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseEcho;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseProperty;

import org.json.JSONObject;

public abstract class AdtSocketBridgeClient implements SocketBridgeClient {
    private SocketBridge mBridge;
    /**
     * Set true only by init and false only by destroy, so it decides whether sendResponseToBridge
     * writes or drops a response.
     */
    private boolean mBridgeInitialized;
    /**
     * Held only from startServerInstance until onServerReady has sent the setup URL through it.
     */
    private WebViewClient mSecureChannel;
    protected Activity mActivity;

    // may be used by sub classes
    protected StorageController mStorageController;

    private static final String TAG = "AdtSocketBridgeClient";
    /**
     * Every log level ends here, and the body is empty, so logCritical, logWarning and logInfo
     * produce no output.
     */
    private static void log(String prefix, String message) {
        // logging is disabled
    }

    public static void logCritical(String message) {
        log("CRITICAL - ", message);
    }

    public static void logWarning(String message) {
        log("WARNING - ", message);
    }

    public static void logInfo(String message) {
        log("INFO - ", message);
    }

    public void startServerInstance(WebViewClient secureChannel) {
        // A repeated call while a bridge exists keeps the first bridge, and the new secureChannel
        // is ignored.
        if (mBridge != null) {
            logWarning("Server already started!");
        } else {
            mBridge = new SocketBridge(this);

            mSecureChannel = secureChannel;
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;

        TokenServiceImpl.setContext(activity);
    }

    @Override
    public void onBridgeReady(SocketBridge bridge) {
        logInfo("Bridge ready");

        // init
        init();
    }

    @Override
    public void onBridgeError(SocketBridge bridge, String description, SocketBridge.ErrorReason reason) {
        // A closed socket counts as a normal shutdown and is not logged, but every reason still
        // leads to destroy.
        if(reason != SocketBridge.ErrorReason.SOCKET_CLOSED) {
            logCritical("Unexpected bridge error: " + reason.name());
        }

        destroy();
    }

    @Override
    public void onServerReady(SocketBridge bridge, SocketBridge.ServerParams params) {
        logInfo("Server ready");

        String jsonString = null;

        try {
            JSONObject rootJson = new JSONObject();
            JSONObject paramsJson = new JSONObject();

            paramsJson.put("type", "serverSetup");

            // Null params means the server could not start, so the web side gets success false
            // with no port or token.
            if(params != null) {
                paramsJson.put("success", true);
                paramsJson.put("port", params.serverPort);
                paramsJson.put("token", params.token);
            }
            else {
                paramsJson.put("success", false);
            }

            rootJson.put("event", paramsJson);

            jsonString = "java://" + Uri.encode(rootJson.toString());
        }
        catch (Exception exception) {
            logCritical("JSON Exception");
        }

        if(jsonString != null) {
            // The WebView argument is null, and the channel is used once and then released.
            mSecureChannel.shouldOverrideUrlLoading(null, jsonString);
            mSecureChannel = null;
        }
        else {
            logCritical("Unable to setup the bridge");
        }
    }

    @Override
    public void onRequestDeviceId(SocketBridge bridge) {
        logInfo("Request device id");

        // check
        if(mActivity != null) {
            // get id
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // response
            ResponseDeviceId deviceIdResponse = new ResponseDeviceId(deviceId);

            // send response
            sendResponseToBridge(deviceIdResponse);
        }
        else {
            logCritical("The activity is not set");
        }
    }

    @Override
    public void onRequestEcho(SocketBridge bridge, String echo) {
        sendResponseToBridge(new ResponseEcho(echo));
    }

    @Override
    public void onRequestPropertySet(SocketBridge bridge, String name, String value) {
        // response
        ResponseProperty response = new ResponseProperty(name);
        // env
        EnvironmentProperty property = Environment.getPropertyByName(name);

        // An unknown name, or a value that property.set rejects, gets no response at all.
        if(property != null) {
            // set
            Boolean set = property.set(value);

            if (set) {
                // response
                response.mValue = value;
                sendResponseToBridge(response);
            }
        }
    }

    @Override
    public void onRequestPropertyGet(SocketBridge bridge, String name) {
        // response
        ResponseProperty response = new ResponseProperty(name);
        // env
        EnvironmentProperty property = Environment.getPropertyByName(name);

        if(property != null) {
            // get
            response.mValue = property.get();

            // response
            sendResponseToBridge(response);
        }
    }

    @Override
    public void onRequestAuthTokenCheck(SocketBridge bridge) {
        // check
        String[] auth = TokenServiceImpl.getPendingToken();

        // response
        if(auth == null) {
            ResponseAuthTokenNone response = new ResponseAuthTokenNone();
            sendResponseToBridge(response);
        }
        else {
            // The pending token is read as a pair, and elements 0 and 1 go into the response.
            ResponseAuthTokenNew response = new ResponseAuthTokenNew(auth[0], auth[1]);
            sendResponseToBridge(response);
        }
    }

    @Override
    public void onRequestAuthTokenACK(SocketBridge bridge) {
        logInfo("auth token cleaned");
        // This runs after the web side acknowledges a token sent by onRequestAuthTokenCheck, and
        // clears the pending token held by TokenServiceImpl.
        TokenServiceImpl.clearPendingToken();
    }

    protected void sendResponseToBridge(ResponseBase response) {
        // Before onBridgeReady or after destroy, a response is dropped and only the disabled log
        // records it.
        if(mBridgeInitialized) {
            mBridge.writeResponse(response);
        }
        else {
            logCritical("The bridge is not initialized");
        }
    }

    protected void destroy() {
        logInfo("Destroying");

        // bridge
        mBridge.destroy();
        // Clearing the field lets a later startServerInstance create a new bridge.
        mBridge = null;

        // status
        mBridgeInitialized = false;
    }

    /**
     * Runs from onBridgeReady and passes whatever activity is set at that moment to
     * StorageController.
     */
    protected void init() {
        logInfo("Initializing");

        // status
        mBridgeInitialized = true;

        // storage controller
        mStorageController = new StorageController(mActivity);
    }

    protected boolean isBridgeInitialized() {
        return mBridgeInitialized;
    }
}
