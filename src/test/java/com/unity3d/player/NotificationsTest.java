/*
 * Checks the notifications that NotificationsManagerAndroid posts and schedules for the game,
 * using Robolectric's alarm and notification shadows. Each test first launches the activity, then
 * calls SetNotification through setNotification, which fixes every setting except the few that the
 * tests vary. A time of 0 posts at once; a later time leaves an alarm that fire() triggers, after
 * which the same notification must appear. Taps and buttons are followed back into the activity
 * with newIntent and read from the game's messages. CancelNotification is checked against both the
 * alarm and the posted notification.
 */
package com.unity3d.player;

import static com.unity3d.player.StartTest.launch;
import static com.unity3d.player.StartTest.sentToGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The notification jobs, from the game's static call after the launcher activity has started. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    private ActivityController<?> app;
    private Context context;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager posted;

    @Before
    public void startTheApp() throws Exception
    {
        // Launching first provides the activity that notification taps open and that newIntent
        // later feeds.
        app = launch(new Intent());
        context = app.get().getApplicationContext();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The callback's game object, which the tests vary between two notifications. */
    private String gameObject = "Chest";

    /** The game's call, with the settings that the tests vary. */
    private void setNotification(int id, long time, boolean repeat, long duration, String sound, String smallIcon,
                                 boolean hasPicture, String button2)
    {
        // Only id, time, repeat, duration, sound, small icon, picture flag, second button label
        // and gameObject vary. The three buttons carry ids 11, 12 and 13, and an empty label
        // leaves a button out, as always happens to the third here. FFFFFF and FFFF00 are the
        // title and content colours.
        NotificationsManagerAndroid.SetNotification(id, "Rewards", AlarmManager.RTC, time, repeat,
                NotificationManager.IMPORTANCE_HIGH, Notification.VISIBILITY_PRIVATE, "Your chest", "is ready",
                true, 0, "Open it for gold", "big_picture",
                "large_icon", smallIcon,
                hasPicture, "notification_background",
                "FFFFFF", "FFFF00",
                false, true, "00FF00", true, true,
                2, false, sound,
                duration, gameObject, "Open", "gold",
                "Open now", "11",
                button2, "12",
                "", "13");
    }

    /** Fires an alarm as AlarmManager does, then lets the receiver's deferred work run. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm)
    {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Notification notification, String key)
    {
        // String.valueOf turns a missing extra into "null" instead of throwing, so a lost field
        // shows up as a mismatch.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void postNowShowsTheNotificationAndItsTapReachesTheGame() throws Exception
    {
        // A time of 0 posts right away, so the notification is present as soon as the call
        // returns.
        setNotification(3, 0, false, 0, "", "small_icon", false, "");
        Notification shown = posted.getNotification(3);
        // An empty sound name gives the channel the id Default; a named sound gives the channel
        // its own name, as bell does in the next test.
        assertEquals("Default", shown.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, posted.getNotificationChannels().get(0).getImportance());
        assertEquals("Your chest", text(shown, Notification.EXTRA_TITLE));
        assertEquals("is ready", text(shown, Notification.EXTRA_TEXT));
        assertEquals("Open it for gold", text(shown, Notification.EXTRA_BIG_TEXT));
        // The small icon is looked up by name among the raw resources.
        int smallIcon = context.getResources().getIdentifier("small_icon", "raw", context.getPackageName());
        assertEquals(smallIcon, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        // The channel's vibration pattern has 500 ms as its second entry.
        assertEquals(500, posted.getNotificationChannels().get(0).getVibrationPattern()[1]);

        // A later notification with another callback leaves the first one's tap as it was.
        gameObject = "Daily";
        setNotification(10, 0, false, 0, "", "small_icon", false, "");
        // The tap opens the launcher activity; feeding that intent back through newIntent shows
        // that it still carries Chest, not Daily from notification 10.
        shown.contentIntent.send();
        Intent opened = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(app.get().getClass().getName(), opened.getComponent().getClassName());
        app.newIntent(opened);
        assertTrue(sentToGame().contains("NotificationManager.ActionReturnedSuccesfully(Chest#Open#gold)"));
    }

    @Test
    public void aScheduledAlarmPostsTheSameNotificationWhenItFires() throws Exception
    {
        setNotification(4, 0, false, 0, "bell", "small_icon", false, "Later");
        Notification now = posted.getNotification(4);
        // The immediate post is kept only as a reference and then removed, so the null below
        // proves that the scheduled call posts nothing before its alarm fires.
        context.getSystemService(NotificationManager.class).cancel(4);

        setNotification(4, 60, false, 0, "bell", "small_icon", false, "Later");
        assertNull(posted.getNotification(4));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm's PendingIntent uses the notification id, 4, as its request code.
        assertEquals(4, shadowOf(alarm.operation).getRequestCode());
        // The time is in seconds from now: 60 becomes a trigger 60_000 ms ahead, with 2 s of slack
        // for the test's own run time.
        assertEquals(60_000, alarm.triggerAtTime - System.currentTimeMillis(), 2_000);
        fire(alarm);
        // A second alarm with another callback leaves the first notification's tap as it was.
        gameObject = "Daily";
        setNotification(14, 30, false, 0, "bell", "small_icon", false, "Later");
        fire(alarms.peekNextScheduledAlarm());

        // Every setting travels through the alarm's extras and is read back under the same key.
        Notification fired = posted.getNotification(4);
        assertEquals("bell", fired.getChannelId());
        // Both posts used the sound bell, so the channel is created once and reused.
        assertEquals(1, posted.getNotificationChannels().size());
        for (String key : new String[] { Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT })
            assertEquals(text(now, key), text(fired, key));
        assertEquals(now.getSmallIcon().getResId(), fired.getSmallIcon().getResId());
        assertEquals(now.priority, fired.priority);
        assertEquals(now.visibility, fired.visibility);
        assertEquals(now.flags, fired.flags);
        assertEquals(now.ledARGB, fired.ledARGB);
        assertEquals(now.sound, fired.sound);
        assertEquals(2, fired.actions.length);
        assertEquals("Later", fired.actions[1].title.toString());
        // The fired notification's tap still names Chest after alarm 14 went out with Daily.
        assertEquals("Chest", shadowOf(fired.contentIntent).getSavedIntent().getStringExtra("GameObject"));
    }

    @Test
    public void backgroundPictureLayoutShowsTitleAndContentInTheGivenColours() throws Exception
    {
        // With the picture flag set, the notification uses a custom layout. Id 5 goes through an
        // alarm and id 15 posts at once, and both layouts must match.
        setNotification(5, 30, false, 0, "", "small_icon", true, "");
        fire(alarms.peekNextScheduledAlarm());
        setNotification(15, 0, false, 0, "", "small_icon", true, "");
        for (int id : new int[] { 5, 15 })
        {
            // Inflating the RemoteViews against the application context gives the view that the
            // user would see.
            View view = posted.getNotification(id).contentView.apply(context, null);
            TextView title = view.findViewById(R.id.notifikacija_naslov);
            TextView content = view.findViewById(R.id.notifikacija_kontent);
            assertEquals("Your chest", title.getText().toString());
            // The six-digit colour strings get full alpha: FFFFFF becomes 0xFFFFFFFF for the title
            // and FFFF00 becomes 0xFFFFFF00 for the content.
            assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
            assertEquals("is ready", content.getText().toString());
            assertEquals(0xFFFFFF00, content.getCurrentTextColor());
        }
    }

    @Test
    public void repeatAndDurationSetTheRepeatingAndTheStopAlarm() throws Exception
    {
        // Repeat with a time of 3600 s gives a repeating alarm with that interval, and a duration
        // of 600 s adds a second alarm that stops the notification.
        setNotification(6, 3600, true, 600, "", "small_icon", false, "");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm show = scheduled.get(0);
        ShadowAlarmManager.ScheduledAlarm stop = scheduled.get(1);
        assertEquals(3_600_000, show.interval);
        // The stop alarm's request code is the id plus 1234, here 1240, so it does not clash with
        // the show alarm's code 6.
        assertEquals(6 + 1234, shadowOf(stop.operation).getRequestCode());

        fire(show);
        // The duration also becomes the notification's timeout: 600 s is 600_000 ms.
        assertEquals(600_000, posted.getNotification(6).getTimeoutAfter());
        fire(stop);
        assertNull(posted.getNotification(6));
        // The stop alarm removes only the shown notification: the repetition goes on.
        assertEquals(show.operation, alarms.peekNextScheduledAlarm().operation);
    }

    @Test
    public void actionButtonReachesTheGameWithItsId() throws Exception
    {
        setNotification(7, 0, false, 0, "", "small_icon", false, "Later");
        // The button opens the activity itself: the platform blocks an activity start from a
        // receiver that a notification triggered.
        assertTrue(shadowOf(posted.getNotification(7).actions[1].actionIntent).isActivityIntent());
        posted.getNotification(7).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app.get()).getNextStartedActivity();
        app.newIntent(opened);
        assertTrue(sentToGame().contains("NotificationManager.CustomActionCallBack(12)"));
        // Pressing a button leaves the notification posted.
        assertNotNull(posted.getNotification(7));
    }

    @Test
    public void emptySmallIconAndButtonLabelsAreSkipped()
    {
        // An empty small-icon name sets no icon at all, and an empty second label drops that
        // button, leaving only Open now.
        setNotification(8, 0, false, 0, "", "", false, "");
        Notification shown = posted.getNotification(8);
        assertNull(shown.getSmallIcon());
        assertEquals(1, shown.actions.length);
        assertEquals("Open now", shown.actions[0].title.toString());
    }

    @Test
    public void cancelStopsThePendingAlarmAndRemovesThePostedNotification()
    {
        setNotification(9, 120, false, 0, "", "small_icon", false, "");
        // The one-argument cancel removes the pending alarm of a scheduled notification.
        NotificationsManagerAndroid.CancelNotification(9);
        assertNull(alarms.peekNextScheduledAlarm());

        setNotification(9, 0, false, 0, "", "small_icon", false, "");
        // The same id is both posted now and scheduled, so the cancel that takes a context must
        // remove both.
        setNotification(9, 120, false, 0, "", "small_icon", false, "");
        NotificationsManagerAndroid.CancelNotification(9, context);
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(posted.getNotification(9));
    }
}
