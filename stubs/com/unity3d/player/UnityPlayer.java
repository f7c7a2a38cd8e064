// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): no engine runs
// here. It is a plain FrameLayout that sets currentActivity and logs what the activity hands it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static Activity currentActivity;

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents)
    {
        super(activity);
        currentActivity = activity;
    }

    /** Each message to the game is logged under the tag "Unity" as gameObject.method(message). */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

    public void newIntent(Intent intent) { Log.i("UnityPlayer", "newIntent"); }

    public void destroy() { Log.i("UnityPlayer", "destroy"); }

    public void pause() { Log.i("UnityPlayer", "pause"); }

    public void resume() { Log.i("UnityPlayer", "resume"); }

    public void lowMemory() { Log.i("UnityPlayer", "lowMemory"); }

    public void configurationChanged(Configuration newConfig) { Log.i("UnityPlayer", "configurationChanged"); }

    public void windowFocusChanged(boolean hasFocus) { Log.i("UnityPlayer", "windowFocusChanged"); }

    public boolean injectEvent(KeyEvent event)
    {
        Log.i("UnityPlayer", "injectEvent");
        return true;
    }

    public boolean injectEvent(MotionEvent event)
    {
        Log.i("UnityPlayer", "injectEvent");
        return true;
    }
}
