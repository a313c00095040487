// Stands in for Firebase Messaging's RemoteMessage (com.google.firebase.messaging): the push service needs its servers, so a host or test builds the message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A push as FCM delivers it: a Bundle of extras, read with FCM's own keys.
 * <ul>
 *   <li>"from": the sender (getFrom);</li>
 *   <li>"gcm.n.e" = "1" marks a notification message, whose "gcm.n.title" / "gcm.n.body" (or the
 *       older "gcm.notification.title" / "gcm.notification.body") are its title and body
 *       (getNotification);</li>
 *   <li>every other String extra, except keys starting with "google." or "gcm." and "from",
 *       "message_type", "collapse_key", is the data payload (getData).</li>
 * </ul>
 * A push can be handed over as {@code new RemoteMessage(bundle)}, or as an Intent with action
 * "com.google.android.c2dm.intent.RECEIVE" and those extras started on the service (see
 * FirebaseMessagingService).
 */
public final class RemoteMessage {

    private static final String FROM = "from";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String COLLAPSE_KEY = "collapse_key";
    private static final String RESERVED_PREFIX = "google.";
    private static final String NOTIFICATION_RESERVED_PREFIX = "gcm.";
    private static final String NOTIFICATION_PREFIX = "gcm.n.";
    private static final String NOTIFICATION_PREFIX_OLD = "gcm.notification.";

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    /** The sender ID, or the topic for topic messages. */
    public String getFrom() {
        return bundle.getString(FROM);
    }

    /** The data payload: the message's own String extras. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> payload = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String
                        && !key.startsWith(RESERVED_PREFIX)
                        && !key.startsWith(NOTIFICATION_RESERVED_PREFIX)
                        && !key.equals(FROM)
                        && !key.equals(MESSAGE_TYPE)
                        && !key.equals(COLLAPSE_KEY)) {
                    payload.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(payload);
        }
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        if (notification == null && "1".equals(notificationValue("e"))) {
            notification = new Notification(notificationValue("title"), notificationValue("body"));
        }
        return notification;
    }

    String getMessageType() {
        return bundle.getString(MESSAGE_TYPE);
    }

    private String notificationValue(String key) {
        String value = bundle.getString(NOTIFICATION_PREFIX + key);
        return value != null ? value : bundle.getString(NOTIFICATION_PREFIX_OLD + key);
    }

    /** The title and body of a notification message. */
    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
