package com.adobe.dmp.viewer.bootstrapper.bridge.environment;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import com.adobe.dmp.viewer.bootstrapper.bridge.EnvironmentProperty;

/**
 * An environment property that sets the fullscreen mode of the Activity window
 * and returns the mode last set.
 *
 */
public class FullscreenProperty
    extends EnvironmentProperty
{

    private Activity mActivity;
    private String currentMode = null;

    public FullscreenProperty(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Choose amongst these values :
     * 
     * "superfullscreen" :  to specify super full screen. (means hides status bar and soft buttons)
     * "below"		     :	to specify that application stays above soft keys 	    
     * "overlay"	     :	to specify that application occupies all space including the region of 
     * 						 soft buttons(means hides status bar)
     */
    public static final String FULLSCREEN_SOFTKEYS_OVERLAY = "overlay";
    public static final String FULLSCREEN_SOFTKEYS_BELOW = "below";
    public static final String FULLSCREEN_NOSOFTKEYS = "superfullscreen";

    /**
     * The high bit of the flag word. FLAG_SUPER_FULLSCREEN combines it with FLAG_FULLSCREEN, so
     * clearing FLAG_SUPER_FULLSCREEN clears both bits together.
     */
    private static final int AMAZON_FLAG_NOSOFTKEYS = 0x80000000;
    private static final int FLAG_SUPER_FULLSCREEN = AMAZON_FLAG_NOSOFTKEYS | WindowManager.LayoutParams.FLAG_FULLSCREEN;

    /**
     * Each mode clears the other modes' flags before adding its own, so switching in any order
     * leaves only the new mode's flags. An unknown value or null changes no flags, but it is still
     * stored and returned by get(). This method always returns true.
     */
    public Boolean set(String input)
    {
        if (FULLSCREEN_NOSOFTKEYS.equals(input))
        {
            //Full Screen
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().addFlags(FLAG_SUPER_FULLSCREEN);
            Log.d("SUPER_FULL_SCREEN", "Changing mode to : FLAG_SUPER_FULLSCREEN");
        }
        else if (FULLSCREEN_SOFTKEYS_BELOW.equals(input))
        {
            //Omit Softkeys
            mActivity.getWindow().clearFlags(FLAG_SUPER_FULLSCREEN);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            Log.d("SUPER_FULL_SCREEN", "Changing mode to : FLAG_FORCE_NOT_FULLSCREEN");
        }
        else if (FULLSCREEN_SOFTKEYS_OVERLAY.equals(input))
        {
            //Simple Full Screen
            mActivity.getWindow().clearFlags(FLAG_SUPER_FULLSCREEN);
            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it has to go before plain
            // fullscreen can take effect.
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Log.d("SUPER_FULL_SCREEN", "Changing mode to : FLAG_FULLSCREEN");
        }
        currentMode = input;
        return true;
    }

    public Object get()
    {
        return currentMode;
    }

}
