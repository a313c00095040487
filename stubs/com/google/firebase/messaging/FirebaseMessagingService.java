// Stands in for Firebase Messaging's FirebaseMessagingService (com.google.firebase.messaging): the push service needs its servers, so the host hands pushes to the service itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A real Service. Started with the Intents FCM uses, it calls the app's callbacks on the thread that
 * delivers the start command (FCM uses a worker thread), then stops itself:
 * <ul>
 *   <li>action "com.google.android.c2dm.intent.RECEIVE" (or
 *       "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT"): {@code new RemoteMessage(extras)} is
 *       passed to onMessageReceived, unless "message_type" names another kind of event
 *       (anything but "gcm");</li>
 *   <li>action "com.google.firebase.messaging.NEW_TOKEN" with a "token" extra: onNewToken.</li>
 * </ul>
 * FCM's own display of notification messages while the app is in the background is not
 * reproduced: every message reaches onMessageReceived, as when the app is in the foreground.
 */
public class FirebaseMessagingService extends Service {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_DIRECT_BOOT_RECEIVE = "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_RECEIVE.equals(action) || ACTION_DIRECT_BOOT_RECEIVE.equals(action)) {
                RemoteMessage message = new RemoteMessage(intent.getExtras());
                String type = message.getMessageType();
                if (type == null || "gcm".equals(type)) {
                    onMessageReceived(message);
                }
            } else if (ACTION_NEW_TOKEN.equals(action)) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }
}
