/*
 * Turns incoming FCM messages into system notifications that open Home, and stores each refreshed
 * device token through KeyChainManager. A data payload supplies its "title" and "body" keys, and a
 * notification payload supplies its own title and body. Both go through sendNotification, which
 * builds the intent, makes sure the channel exists from Android O on, and posts under one fixed
 * id.
 */
package com.seldatix.driver.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.keychain.KeyChainManager;
import app.logging.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seldatix.driver.Home;
import com.seldatix.driver.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.log(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String,String> data=remoteMessage.getData();

            Logger.debug("PAYLOAD "+data);

            String title=data.get("title");
            String body=data.get("body");
            sendNotification(title,body);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String title=remoteMessage.getNotification().getTitle();
            String body=remoteMessage.getNotification().getBody();
            Logger.debug("TITLE "+title);
            Logger.debug("BODY  "+body);
            sendNotification(title,body);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is kept where the OTP screen reads it and sends it at login.
        Logger.log(TAG, "Refreshed token: " + token);

        saveToken(token);
    }


    private void saveToken(String token) {
        KeyChainManager.setDeviceToken(this, token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param messageBody FCM message body received.*/
    private void sendNotification(String title, String messageBody) {
        Logger.error("sendNotification IN");

        Intent intent = new Intent(this, Home.class);
        // If Home is already in the task, the activities above it are closed and it comes to the
        // front instead of opening a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire only once; FLAG_IMMUTABLE stops it from being changed
        // and is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The same id is used for the builder and the channel, so the notification is posted to
        // the channel created below.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher_background)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does nothing harmful, so this runs on
            // every notification.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the one still shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


}
