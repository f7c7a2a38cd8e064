/*
 * Checks that the app's Firebase messaging service passes a new FCM token on to Singular. The test
 * finds the service class that the manifest registers for the messaging event, builds it, and
 * reads the token back from the log that Singular.setFCMDeviceToken writes under the tag
 * "Singular".
 */
package com.quavatec.Rooms.Exits.EscapeRoom.FreeEscapeGames;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseManagerTest
{
    @Test
    public void newTokenGoesToSingular() throws Exception
    {
        // The messaging service that the manifest declares, created as Android creates it
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // The first service in this package that answers the messaging action is used, and get(0)
        // throws if the manifest declares none.
        ResolveInfo declared = context.getPackageManager().queryIntentServices(event, 0).get(0);
        Class<? extends Service> service = Class.forName(declared.serviceInfo.name).asSubclass(Service.class);
        FirebaseMessagingService messaging = (FirebaseMessagingService) Robolectric.buildService(service, event).create().get();

        messaging.onNewToken("fcm-token-1");
        assertEquals("setFCMDeviceToken(fcm-token-1)", ShadowLog.getLogsForTag("Singular").get(0).msg);
    }
}
