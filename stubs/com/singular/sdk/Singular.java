// Stand-in for the Singular attribution SDK: it logs the FCM token it is given, tag "Singular".
package com.singular.sdk;

import android.util.Log;

public class Singular
{
    public static void setFCMDeviceToken(String token)
    {
        Log.i("Singular", "setFCMDeviceToken(" + token + ")");
    }
}
