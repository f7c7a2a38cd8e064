/*
 * Posts and cancels local Android notifications for a Unity game, either at once or later through
 * AlarmManager. The long SetNotification overload posts immediately when time is 0 or less.
 * Otherwise it packs every setting into extras of a broadcast aimed at this receiver and schedules
 * it, plus an optional second broadcast that removes the notification after duration seconds.
 * onReceive defers to showNotification, which cancels, opens MessagingUnityPlayerActivity, or
 * rebuilds the same notification from the extras through the Bundle overload. Both posting paths
 * share CreateNotificationChannel, and the static fields feed the message GetClickedAction sends
 * to Unity.
 */
package com.unity3d.player;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.MessagingUnityPlayerActivity;

/**
 * Receives its own alarm and cancel broadcasts. All extras travel in the Intent.
 * Every PendingIntent aimed at this class matches on request code only, because the platform
 * ignores extras when matching.
 */
public class NotificationsManagerAndroid extends BroadcastReceiver
{
    /**
     * Read by GetClickedAction and never assigned in this class: UnityPlayerActivity stores each
     * tapped action here, so the last one is what gets sent.
     */
    public static String gameobject, function, parameter;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // The message is queued on the calling thread's looper, so showNotification runs only
        // after onReceive has returned, in a later pass of that thread's message loop. The context
        // and intent reach it through the captured final parameters.
        new Handler(Looper.myLooper())
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                showNotification(context, intent);
            }
        }.sendEmptyMessage(0);
    }
    /**
     * Dispatches one broadcast by its extras. CancelNotif true removes the notification with the
     * given ID; otherwise the broadcast either starts the activity or posts a notification. A
     * broadcast with no extras is only logged.
     */
    private void showNotification(Context context, Intent intent)
    {
        Bundle extra = intent.getExtras();
        if(extra == null)
        {
            Log.e("Unity", "Intent.GetExtras return null.");
        }
        else
        {
            // Every extra of the alarm, including GameObject, function and param, is copied onto
            // this activity intent. It becomes the content intent of the posted notification, so
            // tapping it hands those values to MessagingUnityPlayerActivity.
            Intent i = new Intent(context, MessagingUnityPlayerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtras(extra);
            Log.d("Unity", "Alarm receiver primio poruku");
            // getBoolean defaults to false, so the show broadcasts, which never set this key, fall
            // through to the else branch.
            boolean cancelNotif = extra.getBoolean("CancelNotif");
            if (cancelNotif)
            {
                // Removes only the shown notification, so a repeating alarm under request code
                // ID goes on.
                NotificationManagerCompat.from(context).cancel(extra.getInt("ID"));

            } else
            {
                // A broadcast carrying "ima" opens the activity without posting anything. Any other
                // value, or a missing key ("nema"), posts the notification.
                if(extra.getString("CustomAction", "nema").equals("ima"))
                {
                    context.startActivity(i);
                } else
                {
                    SetNotification(context, i, extra);
                }
            }            
        }        
    }


    /**
     * Posts a notification now when time is 0 or less, or schedules it time seconds ahead; time
     * and duration are in seconds and are multiplied by 1000 below. ID names both the shown
     * notification and its alarm, so calling again with the same ID replaces the earlier one. Each
     * cActionNID paired with a non-empty cActionNButton must parse as an int. LEDColor, titleColor
     * and contentColor are six hex digits without '#'. Icons, pictures and custom sounds are names
     * of raw resources.
     */
    public static void SetNotification(int ID, String channelID, int type, long time, boolean repeat,
                                       int priority, int visibility, String title, String content,
                                       boolean expandable, int expandableType, String bigTextContent, String bigPictureID,
                                       String largeIconID, String smallIconID,
                                       boolean hasPicture, String notifPictureID,
                                       String titleColor, String contentColor,
                                       boolean autoCancel, boolean usesLED, String LEDColor, boolean vibrate, boolean usesSound,
                                       int baseSoundID, boolean customSound, String sound,
                                       long duration, String GameObjectName, String callBackFunction, String callBackParameter,
                                       String cAction1Button, String cAction1ID,
                                       String cAction2Button, String cAction2ID,
                                       String cAction3Button, String cAction3ID)
    {

        // Used for the getIdentifier lookups, which only the immediate branch makes.
        Resources res = UnityPlayer.currentActivity.getResources();
        // Any positive time, even 1 second, goes through the alarm and the receiver; 0 or a
        // negative value posts at once from the current activity.
        if (time > 0)
        {
            // Delayed notification: schedule a broadcast back to this receiver with all settings as extras
            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

            // The explicit component sends the broadcast to this class's onReceive, which rebuilds
            // the notification from these extras.
            Intent alarm = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
            // Each key must match the one the Bundle overload reads, and several differ from the
            // parameter names: priority goes under "importance", baseSoundID under "sound" and
            // sound under "customSoundResourceName". "time", "GameObject", "function" and "param"
            // are not read there but reach the activity through the copied extras.
            alarm.putExtra("ID", ID);
            alarm.putExtra("channelID", channelID);
            alarm.putExtra("time", time);
            alarm.putExtra("importance", priority);
            alarm.putExtra("visibility",visibility);
            alarm.putExtra("title", title);
            alarm.putExtra("content", content);
            alarm.putExtra("expandable", expandable);
            alarm.putExtra("expandableType", expandableType);
            alarm.putExtra("bigTextContent",bigTextContent);
            alarm.putExtra("bigPicture",bigPictureID);
            alarm.putExtra("largeIcon",largeIconID);
            alarm.putExtra("smallIcon",smallIconID);
            alarm.putExtra("autocancel",autoCancel);
            alarm.putExtra("usesLedIndicator",usesLED);
            alarm.putExtra("ledColor",LEDColor);
            alarm.putExtra("vibrate",vibrate);
            alarm.putExtra("hassound",usesSound);
            alarm.putExtra("sound",baseSoundID);
            alarm.putExtra("customsound",customSound);
            alarm.putExtra("customSoundResourceName",sound);
            alarm.putExtra("GameObject",GameObjectName);
            alarm.putExtra("function",callBackFunction);
            alarm.putExtra("param",callBackParameter);
            alarm.putExtra("cAction1Btn",cAction1Button);
            alarm.putExtra("cAction1ID",cAction1ID);
            alarm.putExtra("cAction2Btn",cAction2Button);
            alarm.putExtra("cAction2ID",cAction2ID);
            alarm.putExtra("cAction3Btn",cAction3Button);
            alarm.putExtra("cAction3ID",cAction3ID);
            alarm.putExtra("hasNotificationBackground",hasPicture);
            alarm.putExtra("notificationBackground",notifPictureID);
            alarm.putExtra("bgTitleColor",titleColor);
            alarm.putExtra("bgContentColor",contentColor);
            alarm.putExtra("duration", duration);

            // FLAG_UPDATE_CURRENT writes these extras into any existing PendingIntent under ID,
            // and scheduling an equal PendingIntent replaces its earlier alarm. Rescheduling an ID
            // therefore leaves one pending alarm with the newest settings. FLAG_IMMUTABLE keeps
            // the extras fixed when the alarm fires.
            PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, alarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent
                    .FLAG_UPDATE_CURRENT);
            if(!repeat)
            {
                // The trigger is a wall-clock time in milliseconds, as AlarmManager reads it for
                // the RTC types. With time 60 the broadcast is due about 60000 ms after now, and
                // newer platforms may deliver a set alarm somewhat later.
                alarmManager.set(type, System.currentTimeMillis() + time * 1000, pi);
            } else
            {
                // The first trigger and the interval both equal time seconds, so time 3600 gives a
                // broadcast about every hour. Each one reposts under the same ID and so replaces
                // the previous notification, and inexact repeating lets the system shift each
                // delivery.
                alarmManager.setInexactRepeating(type,System.currentTimeMillis() + time * 1000,time * 1000,pi);
            }
            if(duration > 0)
            {
                // Second alarm that cancels the notification once its duration has passed
                Intent stopAlarm = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
                // The receiver reads only CancelNotif and ID from this broadcast.
                stopAlarm.putExtra("CancelNotif",true);
                stopAlarm.putExtra("ID",ID);
                // Request code ID + 1234 keeps this PendingIntent apart from the show alarm under
                // ID. For ID 5 it is 1239, so IDs exactly 1234 apart share one PendingIntent.
                PendingIntent cpi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID + 1234, stopAlarm, PendingIntent
                        .FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // Fires once, duration seconds after the first showing: time 60 and duration 30
                // give a cancel at about 90 s. On a repeating alarm the later showings are not
                // removed by it.
                alarmManager.set(type,System.currentTimeMillis() + (time + duration) * 1000,cpi);
            }
        }
        else
        {
            // Immediate path: tapping the notification opens MessagingUnityPlayerActivity with the
            // three callback values as extras.
            Intent mIntent = new Intent(UnityPlayer.currentActivity, MessagingUnityPlayerActivity.class);
            mIntent.putExtra("GameObject", GameObjectName);
            mIntent.putExtra("function",callBackFunction);
            mIntent.putExtra("param",callBackParameter);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code ID keeps each notification's callback apart. A post with the same ID
            // replaces the notification and its callback.
            PendingIntent pi = PendingIntent.getActivity(UnityPlayer.currentActivity, ID, mIntent,PendingIntent.FLAG_IMMUTABLE | PendingIntent
                    .FLAG_UPDATE_CURRENT);
            // Keying on the sound name gives each custom sound its own channel, whose sound stays
            // fixed once created. Notifications without a custom sound all share "Default", with
            // the vibration, lights and sound of whichever call created it first.
            String channelName = "Default";
            if(sound != null && !sound.isEmpty())
            {
                channelName = sound;
            }
            // channelID only becomes the channel's description; the channel's ID and name are both
            // channelName, which the builder below must use to match.
            CreateNotificationChannel(UnityPlayer.currentActivity, channelName, channelID, priority, vibrate, usesLED, LEDColor, visibility, usesSound, baseSoundID, customSound, sound);


            // On API 26 and up the channel's importance, sound, vibration and lights take over
            // from the builder's priority, setSound, setVibrate and setLights, which matter on
            // older versions. The same int serves as channel importance and as builder priority.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(UnityPlayer.currentActivity, channelName)
                    .setContentTitle(title)
                    .setPriority(priority)
                    .setAutoCancel(autoCancel)
                    .setVisibility(visibility)
                    .setContentIntent(pi)
                    .setContentText(content);
            if(expandable)
            {
                // expandableType 0 selects the big text style; any other value shows bigPictureID,
                // a raw image, as the big picture.
                if(expandableType == 0)
                {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigTextContent));
                }
                else
                {
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().
                            bigPicture(BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(),
                                    res.getIdentifier(bigPictureID,
                                            "raw", UnityPlayer.currentActivity.getPackageName()))));
                }
            }
            // The icon is resolved by name among raw resources, and getIdentifier returns 0 when
            // no raw resource has that name. A null or empty name sets no small icon.
            if(smallIconID != null && !smallIconID.isEmpty())
            {
                notificationBuilder.setSmallIcon(res.getIdentifier(smallIconID,
                        "raw", UnityPlayer.currentActivity.getPackageName()));
            }
            if(largeIconID != null && !largeIconID.isEmpty())
            {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(),
                        res.getIdentifier(largeIconID,
                        "raw", UnityPlayer.currentActivity.getPackageName())));
            }
            if(usesLED)
            {
                // The "FF" prefix makes the color opaque: "00FF00" becomes "#FF00FF00", green. A
                // null LEDColor gives "#FFnull", which parseColor rejects with
                // IllegalArgumentException. The light blinks 1000 ms on, 1000 ms off.
                notificationBuilder.setLights(Color.parseColor("#FF" + LEDColor), 1000, 1000);
            }
            if(vibrate)
            {
                // Pattern: wait 0 ms, then vibrate 500 ms.
                notificationBuilder.setVibrate(new long[] { 0, 500});
            }
            if(usesSound)
            {
                // baseSoundID is a RingtoneManager type constant such as TYPE_NOTIFICATION; the
                // default sound of that type is used.
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(baseSoundID));
            }
            if(usesSound && customSound)
            {
                notificationBuilder.setSound(Uri.parse("android.resource://" + UnityPlayer.currentActivity.getPackageName() + "/raw/" + sound));
            }

            if(cAction1Button != null && !cAction1Button.isEmpty())
            {
                // Each button intent carries CustomAction "ima" plus its own action ID, which
                // MessagingUnityPlayerActivity receives when the button is tapped.
                Intent cAction1Intent = new Intent("CustomAction", null, UnityPlayer.currentActivity, MessagingUnityPlayerActivity.class);
                cAction1Intent.putExtra("CustomAction","ima");
                cAction1Intent.putExtra("CustomActionID",cAction1ID);
                // The button opens the activity itself, as the platform blocks an activity start
                // from a receiver that a notification triggered. The action "CustomAction" keeps
                // it apart from the content intents. The action ID must be a decimal integer
                // string, or parseInt throws. Distinct IDs keep the three buttons' intents from
                // overwriting each other's extras.
                PendingIntent Action1pi = PendingIntent.getActivity(UnityPlayer.currentActivity, Integer.parseInt(cAction1ID), cAction1Intent, PendingIntent
                        .FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                // Icon 0 adds the button without an icon.
                notificationBuilder.addAction(0 ,cAction1Button, Action1pi);
            }
            // Same scheme as the first button; cAction2ID must parse as an int too.
            if(cAction2Button != null && !cAction2Button.isEmpty())
            {
                Intent cAction2Intent = new Intent("CustomAction", null, UnityPlayer.currentActivity, MessagingUnityPlayerActivity.class);
                cAction2Intent.putExtra("CustomAction","ima");
                cAction2Intent.putExtra("CustomActionID",cAction2ID);
                PendingIntent Action2pi = PendingIntent.getActivity(UnityPlayer.currentActivity, Integer.parseInt(cAction2ID), cAction2Intent, PendingIntent
                        .FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(0 ,cAction2Button, Action2pi);
            }
            if(cAction3Button != null && !cAction3Button.isEmpty())
            {
                Intent cAction3Intent = new Intent("CustomAction", null, UnityPlayer.currentActivity, MessagingUnityPlayerActivity.class);
                cAction3Intent.putExtra("CustomAction","ima");
                cAction3Intent.putExtra("CustomActionID",cAction3ID);
                PendingIntent Action3pi = PendingIntent.getActivity(UnityPlayer.currentActivity, Integer.parseInt(cAction3ID), cAction3Intent, PendingIntent
                        .FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(0 ,cAction3Button, Action3pi);
            }
            if(hasPicture)
            {
                // The same custom layout as the alarm's path builds.
                Bitmap bm = BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(),res.getIdentifier(notifPictureID,
                        "raw", UnityPlayer.currentActivity.getPackageName()));
                // R.layout.custom_notification must contain the four view IDs set below.
                RemoteViews notificationLayout = new RemoteViews(UnityPlayer.currentActivity.getPackageName(), R.layout.custom_notification);
                notificationLayout.setTextViewText(R.id.notifikacija_naslov, title);
                notificationLayout.setTextViewText(R.id.notifikacija_kontent, content);
                notificationLayout.setImageViewBitmap(R.id.notifikacija_pozadina,bm);
                // The layout's icon view shows the same raw image named by largeIconID.
                notificationLayout.setImageViewBitmap(R.id.notifikacija_ikonica_aplikacije,BitmapFactory.decodeResource(UnityPlayer.currentActivity.getResources(),res.getIdentifier(largeIconID,
                        "raw", UnityPlayer.currentActivity.getPackageName())));
                // Both colors follow the LED rule: six hex digits behind an opaque "FF" alpha.
                notificationLayout.setTextColor(R.id.notifikacija_naslov, Color.parseColor("#FF" + titleColor));
                notificationLayout.setTextColor(R.id.notifikacija_kontent, Color.parseColor("#FF" + contentColor));
                // The custom layout replaces the collapsed content view.
                notificationBuilder.setCustomContentView(notificationLayout);
            }
            if(duration > 0)
            {
                // Seconds to milliseconds: duration 30 lets the platform remove the notification
                // after 30000 ms, on API 26 and up.
                notificationBuilder.setTimeoutAfter(duration * 1000);
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(UnityPlayer.currentActivity);
            // An existing notification with the same ID is replaced rather than duplicated.
            notificationManager.notify(ID,notificationBuilder.build());
        }
    }

    /**
     * Sends the stored click to the Unity object "NotificationManager", method
     * "ActionReturnedSuccesfully", as one '#'-joined string: "Menu", "OnTap" and "42" give
     * "Menu#OnTap#42". An unset field appears as the text "null", and a '#' inside a value makes
     * the parts ambiguous.
     */
    public static void GetClickedAction()
    {
        UnityPlayer.UnitySendMessage("NotificationManager", "ActionReturnedSuccesfully", gameobject + "#" + function + "#" + parameter);
    }

    /**
     * Rebuilds and posts a notification from an alarm's extras with the same steps as the
     * immediate path of the long overload. intent is the activity intent that carries those extras
     * and becomes the content intent. Missing keys fall back to defaults: ID 0, importance 3,
     * public visibility, auto-cancel on, vibration on, sound off.
     */
    public static void SetNotification(Context context, Intent intent, Bundle extras)
    {
        Resources res = context.getResources();
        // Like the immediate path, this uses request code ID.
        PendingIntent pi = PendingIntent.getActivity(context, extras.getInt("ID",0), intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent
                .FLAG_UPDATE_CURRENT);
        int ID = extras.getInt("ID",0);
        String channelID = extras.getString("channelID");
        // 3 equals NotificationManager.IMPORTANCE_DEFAULT when read as channel importance.
        int priority = extras.getInt("importance",3);
        int visibility = extras.getInt("visibility",NotificationCompat.VISIBILITY_PUBLIC);
        String title = extras.getString("title");
        String content = extras.getString("content");
        boolean expandable = extras.getBoolean("expandable");
        int expandableType = extras.getInt("expandableType");
        String bigTextContent = extras.getString("bigTextContent");
        String bigPictureID = extras.getString("bigPicture");
        String largeIconID = extras.getString("largeIcon");
        String smallIconID = extras.getString("smallIcon");
        boolean autoCancel = extras.getBoolean("autocancel",true);
        boolean usesLED = extras.getBoolean("usesLedIndicator",false);
        String LEDColor = extras.getString("ledColor");
        boolean vibrate = extras.getBoolean("vibrate", true);
        boolean usesSound = extras.getBoolean("hassound",false);
        // Default 1 is RingtoneManager.TYPE_RINGTONE; it applies only when the key is absent.
        int baseSoundID = extras.getInt("sound",1);
        boolean customSound = extras.getBoolean("customsound",false);
        String soundName = extras.getString("customSoundResourceName");
        boolean hasPicture = extras.getBoolean("hasNotificationBackground",false);
        String notifPictureID = extras.getString("notificationBackground");
        String titleColor = extras.getString("bgTitleColor");
        String contentColor = extras.getString("bgContentColor");

        String cAction1Button = extras.getString("cAction1Btn");
        String cAction1ID = extras.getString("cAction1ID");
        String cAction2Button = extras.getString("cAction2Btn");
        String cAction2ID = extras.getString("cAction2ID");
        String cAction3Button = extras.getString("cAction3Btn");
        String cAction3ID = extras.getString("cAction3ID");

        // getLong defaults to 0, which leaves out the timeout below.
        long duration = extras.getLong("duration");

        String channelName = "Default";
        // Same channel keying as the immediate path, so both paths post to one channel for the
        // same sound name.
        if(soundName != null && !soundName.isEmpty())
        {
            channelName = soundName;
        }
        CreateNotificationChannel(context, channelName, channelID, priority, vibrate, usesLED, LEDColor, visibility, usesSound, baseSoundID, customSound, soundName);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelName)
                .setContentTitle(title)
                .setPriority(priority)
                .setAutoCancel(autoCancel)
                .setVisibility(visibility)
                .setContentIntent(pi)
                .setContentText(content);
        if(expandable)
        {
            // As in the immediate path, 0 means big text and any other value means big picture.
            if(expandableType == 0)
            {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigTextContent));
            }
            else
            {
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().
                        bigPicture(BitmapFactory.decodeResource(context.getResources(),
                                res.getIdentifier(bigPictureID,
                                        "raw", context.getPackageName()))));
            }
        }
        if(smallIconID != null && !smallIconID.isEmpty())
        {
            notificationBuilder.setSmallIcon(res.getIdentifier(smallIconID,
                    "raw", context.getPackageName()));
        }
        if(largeIconID != null && !largeIconID.isEmpty())
        {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    res.getIdentifier(largeIconID,
                            "raw", context.getPackageName())));
        }
        if(usesLED)
        {
            // Needs six hex digits, as in the immediate path.
            notificationBuilder.setLights(Color.parseColor("#FF" + LEDColor), 1000, 1000);
        }
        if(vibrate)
        {
            notificationBuilder.setVibrate(new long[] { 0, 500});
        }
        if(usesSound)
        {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(baseSoundID));
        }
        if(usesSound && customSound)
        {
            // Overrides the default sound set just above.
            notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName));
        }

        if(cAction1Button != null && !cAction1Button.isEmpty())
        {
            Intent cAction1Intent = new Intent("CustomAction", null, context, MessagingUnityPlayerActivity.class);
            cAction1Intent.putExtra("CustomAction","ima");
            cAction1Intent.putExtra("CustomActionID",cAction1ID);
            // Request codes come from the action IDs, so two notifications that reuse an action ID
            // share one PendingIntent, and the later post rewrites its CustomActionID extra.
            PendingIntent Action1pi = PendingIntent.getActivity(context, Integer.parseInt(cAction1ID), cAction1Intent, PendingIntent
                    .FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(0 ,cAction1Button, Action1pi);
        }
        if(cAction2Button != null && !cAction2Button.isEmpty())
        {
            Intent cAction2Intent = new Intent("CustomAction", null, context, MessagingUnityPlayerActivity.class);
            cAction2Intent.putExtra("CustomAction","ima");
            cAction2Intent.putExtra("CustomActionID",cAction2ID);
            PendingIntent Action2pi = PendingIntent.getActivity(context, Integer.parseInt(cAction2ID), cAction2Intent, PendingIntent
                    .FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(0 ,cAction2Button, Action2pi);
        }
        if(cAction3Button != null && !cAction3Button.isEmpty())
        {
            Intent cAction3Intent = new Intent("CustomAction", null, context, MessagingUnityPlayerActivity.class);
            cAction3Intent.putExtra("CustomAction","ima");
            cAction3Intent.putExtra("CustomActionID",cAction3ID);
            PendingIntent Action3pi = PendingIntent.getActivity(context, Integer.parseInt(cAction3ID), cAction3Intent, PendingIntent
                    .FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(0 ,cAction3Button, Action3pi);
        }
        if(hasPicture)
        {
            // Custom layout with a background picture and colored title/content
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),res.getIdentifier(notifPictureID,
                    "raw", context.getPackageName()));
            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
            notificationLayout.setTextViewText(R.id.notifikacija_naslov, title);
            notificationLayout.setTextViewText(R.id.notifikacija_kontent, content);
            int bitmapWidth = bm.getWidth();
            int bitmapHeight = bm.getHeight();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int pixelsWidth = metrics.widthPixels;
            int density = metrics.densityDpi;

            notificationLayout.setImageViewBitmap(R.id.notifikacija_pozadina,bm);
            notificationLayout.setImageViewBitmap(R.id.notifikacija_ikonica_aplikacije,BitmapFactory.decodeResource(context.getResources(),res.getIdentifier(largeIconID,
                    "raw", context.getPackageName())));
            notificationLayout.setTextColor(R.id.notifikacija_naslov, Color.parseColor("#FF" + titleColor));
            notificationLayout.setTextColor(R.id.notifikacija_kontent, Color.parseColor("#FF" + contentColor));
            notificationBuilder.setCustomContentView(notificationLayout);
        }
        if(duration > 0)
        {
            // duration 30 lets the platform remove the notification after 30000 ms, on API 26 and
            // up.
            notificationBuilder.setTimeoutAfter(duration * 1000);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Reposting under an ID that is already shown replaces that notification.
        notificationManager.notify(ID,notificationBuilder.build());
    }

    /**
     * Cancels the alarm under request code ID and removes the shown notification with that ID,
     * skipping either half when its object is null. The duration alarm under ID + 1234 is a
     * separate PendingIntent and stays scheduled.
     */
    public static void CancelNotification(int ID, Context context)
    {
        Log.v("Unity","Pozvao sam da mi canceluje notif");
        if(UnityPlayer.currentActivity != null)
        {
            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            Intent alarm = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
            PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, alarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent
                    .FLAG_UPDATE_CURRENT);

            // Removes both a one-shot and a repeating alarm for this PendingIntent.
            alarmManager.cancel(pi);
        }
        if(context != null)
        {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(ID);
        }

    }

    /**
     * Cancels only the pending alarm under ID, and a notification already shown stays.
     * UnityPlayer.currentActivity must be non-null here, as this overload does not check it.
     */
    public static void CancelNotification(int ID)
    {
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);

        Intent alarm = new Intent(UnityPlayer.currentActivity, NotificationsManagerAndroid.class);
        PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, ID, alarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent
                .FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pi);
    }




    /**
     * On API 26 and up, creates a channel only when none with ID channelName exists yet. An
     * existing channel is left as it is, so later calls with other settings under the same name
     * change nothing. Below API 26 it does nothing and the builder's own settings apply.
     */
    private static void CreateNotificationChannel(Context context, String channelName, String channelDescription, int priority, boolean vibrate,
                                                  boolean usesLED, String LEDColor, int visibility, boolean usesSound, int baseSoundID,
                                                  boolean customSound, String sound)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            NotificationChannel channel = notificationManager.getNotificationChannel(channelName);

            if(channel == null)
            {
                // channelName serves as both the ID and the user-visible name, and priority is
                // used as the importance.
                channel = new NotificationChannel(channelName, channelName, priority);
                channel.setDescription(channelDescription);
                if(usesLED)
                {
                    channel.enableLights(true);
                    channel.setLightColor(Color.parseColor("#FF" + LEDColor));
                }
                if(vibrate)
                {
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[] {0, 500});
                }
                if(usesSound)
                {
                    AudioAttributes attr = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    // A custom sound needs both customSound and a non-empty name; otherwise the
                    // channel gets the default sound of type baseSoundID.
                    if(customSound && sound != null && !sound.isEmpty())
                    {
                        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound), attr);
                    } else
                    {
                        channel.setSound(RingtoneManager.getDefaultUri(baseSoundID), attr);
                    }
                }
                channel.setName(channelName);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
