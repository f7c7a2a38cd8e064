// Stand-in for the Unity engine's multi-window helper: resizable windows count as allowed while the
// activity is in multi-window mode, and the mode is remembered at each onPause.
package com.unity3d.player;

import android.app.Activity;

public class MultiWindowSupport
{
    private static boolean savedMultiWindowMode;

    public static boolean getAllowResizableWindow(Activity activity)
    {
        return activity.isInMultiWindowMode();
    }

    public static void saveMultiWindowMode(Activity activity)
    {
        savedMultiWindowMode = activity.isInMultiWindowMode();
    }

    public static boolean isMultiWindowModeChangedToTrue(Activity activity)
    {
        return !savedMultiWindowMode && activity.isInMultiWindowMode();
    }
}
