// Stand-in for Firebase Cloud Messaging (needs Google's push server and Play services): receives
// pushes as the device delivers them, as intents, and hands them on off the main thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        final Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("com.google.firebase.MESSAGING_EVENT".equals(action)) {
                    onMessageReceived(new RemoteMessage(extras));
                } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
                    onNewToken(extras.getString("token"));
                }
            }
        }).start();
        return START_NOT_STICKY;
    }
}
