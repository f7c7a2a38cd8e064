/*
 * Drives the manifest's launcher activity, started through StartTest.launch, and checks what it
 * passes on. Notification taps and custom actions go to the game; lifecycle, memory, focus and
 * input calls go to the player view; the tests also cover permission answers, social-page links,
 * install-referrer results and analytics parameters. Game messages are read back with
 * StartTest.sentToGame from the tag "Unity". Player calls are counted here from the tag
 * "UnityPlayer", where the UnityPlayer class logs each method's name.
 */
package com.unity3d.player;

import static com.unity3d.player.StartTest.launch;
import static com.unity3d.player.StartTest.sentToGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The activity's jobs, from the launcher activity as Android and the game call it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest
{
    /**
     * Counts the UnityPlayer log entries whose message is exactly the method name; for example,
     * resume reaches 2 after the launch's own resume plus one explicit resume.
     */
    private static long playerCalls(String name)
    {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().filter(log -> log.msg.equals(name)).count();
    }

    /**
     * Builds the three extras that a notification tap carries; the activity joins them with '#'
     * for the game, so Chest, Open and gold become Chest#Open#gold.
     */
    private static Intent tap(String gameObject, String function, String param)
    {
        return new Intent().putExtra("GameObject", gameObject).putExtra("function", function).putExtra("param", param);
    }

    @Test
    public void tapAtLaunchAndWhileRunningReachesTheGameAndIsKeptForGetClickedAction() throws Exception
    {
        // The tap rides on the launch intent itself, so it must be handled while the activity is
        // created, not only in onNewIntent.
        ActivityController<?> app = launch(tap("Chest", "Open", "gold"));
        assertTrue(sentToGame().contains("NotificationManager.ActionReturnedSuccesfully(Chest#Open#gold)"));

        app.newIntent(tap("Daily", "Claim", "7"));
        // A custom action carries only its CustomActionID, and the game receives that id through
        // CustomActionCallBack.
        app.newIntent(new Intent().putExtra("CustomAction", "ima").putExtra("CustomActionID", "12"));
        assertTrue(sentToGame().contains("NotificationManager.ActionReturnedSuccesfully(Daily#Claim#7)"));
        assertTrue(sentToGame().contains("NotificationManager.CustomActionCallBack(12)"));

        // GetClickedAction resends the latest tap, Daily#Claim#7; the custom action that arrived
        // after it does not replace the kept tap.
        NotificationsManagerAndroid.GetClickedAction();
        assertEquals("NotificationManager.ActionReturnedSuccesfully(Daily#Claim#7)", sentToGame().get(sentToGame().size() - 1));
    }

    @Test
    public void lifecycleAndInputReachThePlayer() throws Exception
    {
        // setup() has already resumed the player once, which is why the explicit resume below
        // brings the count to 2.
        ActivityController<?> app = launch(new Intent());
        app.pause().resume();
        assertEquals(1, playerCalls("pause"));
        assertEquals(2, playerCalls("resume"));

        // While resizable windows are allowed, onStop and onStart pause and resume the player instead.
        shadowOf(app.get()).setInMultiWindowMode(true);
        // The count staying at 1 shows that onPause left the player running; the stop and start
        // that follow add the second pause and the third resume.
        app.pause();
        assertEquals(1, playerCalls("pause"));
        app.stop().start();
        assertEquals(2, playerCalls("pause"));
        assertEquals(3, playerCalls("resume"));

        app.get().onLowMemory();
        app.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        app.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // Three memory callbacks produce only two lowMemory calls, so not every one of them is
        // forwarded.
        assertEquals(2, playerCalls("lowMemory"));

        app.get().onConfigurationChanged(new Configuration());
        app.windowFocusChanged(true);
        assertEquals(1, playerCalls("configurationChanged"));
        assertEquals(1, playerCalls("windowFocusChanged"));

        long now = SystemClock.uptimeMillis();
        // Five events reach injectEvent: a multiple-character key event, back down, back up, a
        // touch and a mouse scroll. Both back-key events are counted like any other key.
        app.get().dispatchKeyEvent(new KeyEvent(now, "abc", 0, 0));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MotionEvent scroll = MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 10, 10, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        app.get().dispatchGenericMotionEvent(scroll);
        assertEquals(5, playerCalls("injectEvent"));

        ((IUnityPlayerLifecycleEvents) app.get()).onUnityPlayerUnloaded();
        // Unloading the player moves the task to the back.
        assertTrue(shadowOf(app.get()).isTaskMovedToBack());
        app.pause().stop().destroy();
        // The full teardown calls the player's destroy exactly once.
        assertEquals(1, playerCalls("destroy"));
    }

    @Test
    public void shownSystemBarsAreHiddenAgain() throws Exception
    {
        View decor = launch(new Intent()).get().getWindow().getDecorView();
        // A visibility change that leaves the navigation and status bars showing makes the
        // activity set the immersive flags again; the mask checks only those three bits and
        // ignores layout flags such as LAYOUT_STABLE.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
    }

    @Test
    public void notificationPermissionAnswerReachesTheGame() throws Exception
    {
        UnityPlayerActivity activity = (UnityPlayerActivity) launch(new Intent()).get();
        String[] permission = { Manifest.permission.POST_NOTIFICATIONS };
        // Requesting through the activity records the request code, so the answers below are
        // matched against the same code.
        activity.requestPermissions(permission, activity.NOTIFICATION_REQUEST_CODE);
        assertEquals(activity.NOTIFICATION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(activity.NOTIFICATION_REQUEST_CODE, permission, new int[] { PackageManager.PERMISSION_GRANTED });
        activity.onRequestPermissionsResult(activity.NOTIFICATION_REQUEST_CODE, permission, new int[] { PackageManager.PERMISSION_DENIED });
        // An empty answer reports no. The answer with request code 1 sends nothing, so only three
        // messages appear.
        activity.onRequestPermissionsResult(activity.NOTIFICATION_REQUEST_CODE, new String[0], new int[0]);
        activity.onRequestPermissionsResult(1, permission, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("[NotificationManager.AndroidPermission(yes), NotificationManager.AndroidPermission(no), NotificationManager.AndroidPermission(no)]",
                sentToGame().stream().filter(m -> m.contains("AndroidPermission")).collect(Collectors.toList()).toString());
    }

    @Test
    public void socialPageOpensInTheFacebookAppOnlyWhenItIsInstalled() throws Exception
    {
        UnityPlayerActivity activity = (UnityPlayerActivity) launch(new Intent()).get();
        String url = "https://www.facebook.com/escape";
        // While no app with the given package is installed, the page opens as a plain ACTION_VIEW
        // of the web address.
        activity.OpenSocialNetworkPage("com.facebook.katana", url);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.OpenSocialNetworkPage("com.facebook.katana", url);
        assertEquals("fb://facewebmodal/f?href=" + url, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installReferrerMediumIsSavedAndSentToTheGame() throws Exception
    {
        UnityPlayerActivity activity = (UnityPlayerActivity) launch(new Intent()).get();
        // Without a Play Store the connection ends and nothing is sent.
        activity.GetInstallReferrer();
        // Binding and its callback run on the main looper, so the looper is idled before the
        // result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sentToGame().stream().anyMatch(m -> m.startsWith("AssetarioManager")));

        // The Play Store's part: its referrer service, on the installreferrer package's own AIDL interface.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.setLongVersionCode(80837300);
        shadowOf(activity.getPackageManager()).installPackage(store);
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        // The intent filter lets the bind intent resolve to this service.
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub()
        {
            @Override
            public Bundle c(Bundle request)
            {
                Bundle details = new Bundle();
                // The referrer arrives percent-encoded, and the activity takes out its medium,
                // banner, as the assertions below expect.
                details.putString("install_referrer", "utm_source%3Dstore%26utm_content%3D%26utm_medium%3Dbanner");
                return details;
            }
        });
        activity.GetInstallReferrer();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sentToGame().contains("AssetarioManager.SetIsInstallReferrerCompleted(banner)"));
        // The medium is also stored in the preferences file named by the package plus
        // .v2.playerprefs, under the key InstallReferrerResponse.
        String prefs = activity.getPackageName() + ".v2.playerprefs";
        assertEquals("banner", activity.getSharedPreferences(prefs, 0).getString("InstallReferrerResponse", null));
        // After handling the answer the activity ends the connection, so the client no longer
        // reports ready.
        assertFalse(activity.referrerClient.isReady());
    }

    /** The launcher activity with the Facebook logging call that a build with analytics overrides. */
    public static class Analytics extends com.google.firebase.MessagingUnityPlayerActivity
    {
        /**
         * The last event name and bundle that reached LogFacebookEvent; both stay null until the
         * first call.
         */
        String event;
        Bundle params;

        /**
         * Recording instead of sending lets the test read the bundle that LogFirebaseEvent and
         * LogFacebookEventList build, because both end in this call.
         */
        @Override
        public void LogFacebookEvent(String eventName, Bundle bundle)
        {
            event = eventName;
            params = bundle;
        }
    }

    @Test
    public void analyticsParametersAreTypedByKey()
    {
        // get() without setup() leaves the activity uncreated, so these logging helpers work on an
        // activity that never started.
        Analytics activity = Robolectric.buildActivity(Analytics.class).get();
        activity.LogFirebaseEvent("ad_impression", "value", "0.25");
        assertEquals("ad_impression", activity.event);
        // For ad_impression the value is parsed as a double, 0.25.
        assertEquals(0.25, activity.params.getDouble("value"), 0);

        // After a leading '#' the list alternates key and value. price_in_usd becomes a double,
        // level_id stays a string although it is all digits, and coins becomes a long.
        activity.LogFacebookEventList("wg_in_app_purchase", "#price_in_usd#4.99#currency#EUR#level_id#12#coins#250");
        assertEquals(4.99, activity.params.getDouble("price_in_usd"), 0);
        assertEquals("EUR", activity.params.getString("currency"));
        assertEquals("12", activity.params.getString("level_id"));
        assertEquals(250L, activity.params.get("coins"));
        // value is a double only for ad_impression
        activity.LogFirebaseEvent("level_end", "value", "3");
        assertEquals(3L, activity.params.get("value"));

        assertEquals(UnityPlayerActivity.DataType.INT, activity.GetDataType("42"));
        // A leading minus is not a digit, so -42 counts as a string, while the dot in 4.2 makes it
        // a float.
        assertEquals(UnityPlayerActivity.DataType.STRING, activity.GetDataType("-42"));
        assertEquals(UnityPlayerActivity.DataType.FLOAT, activity.GetDataType("4.2"));
        assertEquals(UnityPlayerActivity.DataType.STRING, activity.GetDataType("gold"));
    }
}
