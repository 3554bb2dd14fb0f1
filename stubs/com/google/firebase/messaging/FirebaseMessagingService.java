// Stand-in for Firebase Cloud Messaging's service (the real SDK is not served and needs Google's push
// servers): the push service's deliverer calls onMessageReceived with the message it received.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
