// Stand-in for Firebase messaging's FirebaseMessagingService: a service whose onMessageReceived
// a subclass overrides. No messages arrive over the network; a caller hands them in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
