/*
 * Holds the launch and message helpers that the other test classes import, plus one check of what
 * the app sends the game at start. launch finds the launcher activity that the manifest declares,
 * builds it with Robolectric and runs it to the resumed state. sentToGame reads back the game
 * messages that UnityPlayer.UnitySendMessage logs.
 */
package com.unity3d.player;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The app's start: the launcher activity from the manifest, started as a launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    /** Starts the manifest's launcher activity with the given extras on its launch intent. */
    static ActivityController<? extends Activity> launch(Intent extras) throws Exception
    {
        // Echoing the log to standard output shows each game message and player call while a test
        // runs.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first launcher match in this package is used, and get(0) throws if the manifest
        // declares none.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = new Intent(main).setClassName(context, launcher.activityInfo.name).putExtras(extras);
        Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start and resume, so callers get an activity that has already
        // resumed its player.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** What the game has received through UnityPlayer.UnitySendMessage, oldest first. */
    static List<String> sentToGame()
    {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startSendsTheVersionToTheGame() throws Exception
    {
        launch(new Intent());
        assertTrue(sentToGame().contains("GlobalVariables.SetVersionName(2.16.0)"));
        assertTrue(sentToGame().contains("GlobalVariables.SetVersionCode(3075)"));
    }
}
