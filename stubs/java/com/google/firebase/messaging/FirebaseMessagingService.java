/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service that push messages
 * are handed to. A message arrives either by a direct call of onMessageReceived (as a test does on a
 * service it has created) or as a started service whose intent has the action
 * com.google.firebase.MESSAGING_EVENT and the data payload as string extras.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value != null) {
                        data.put(key, value.toString());
                    }
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called with each received message; subclasses handle it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
