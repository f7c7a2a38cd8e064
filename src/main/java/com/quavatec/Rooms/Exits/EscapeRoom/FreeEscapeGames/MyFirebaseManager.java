/*
 * Receives each new Firebase Cloud Messaging device token and passes it to the Singular SDK,
 * keeping Singular's copy current.
 */
package com.quavatec.Rooms.Exits.EscapeRoom.FreeEscapeGames;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.singular.sdk.Singular;

public class MyFirebaseManager extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Singular.setFCMDeviceToken(token);
    }
}
