/*
 * Hands FCM intents straight to the app's messaging service by creating it with Robolectric and
 * starting it, then checks what it does. A notification message and a data-only message each post
 * a notification with their own title and body. Tapping that notification opens Home, and a new
 * token lands in the keychain.
 */
package com.seldatix.driver.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.keychain.KeyChainManager;

import com.seldatix.driver.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushes handed to the app's messaging service as FCM hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(Intent intent) {
        // Passes no flags and start id 1, so the intent reaches the service through onStartCommand
        // as if the system had started it.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushShowsItsTitleAndBodyAndOpensHome() throws Exception {
        // The extras follow FCM's form for a notification message: gcm.n.e marks it as one, and
        // the title and body travel under the gcm.n keys.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Weekly bonus").putExtra("gcm.n.body", "You earned 5 KWD"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for the push.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Weekly bonus", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You earned 5 KWD", shown.extras.getString(Notification.EXTRA_TEXT));
        // The tap action must be an immutable pending intent, which newer Android releases
        // require.
        assertTrue((shadowOf(shown.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // Sending the pending intent makes Robolectric record the activity start on the
        // application, where getNextStartedActivity finds it.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void dataPushIsShownToo() {
        // Only plain title and body extras, with no gcm.n keys, form a data message; the service
        // must still turn it into a notification.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Account").putExtra("body", "Documents approved"));

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Account", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Documents approved", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenIsKeptWhereTheOtpScreenReadsIt() throws Exception {
        // A NEW_TOKEN intent with a token extra is how a refreshed registration token arrives, and
        // the service must store it as the device token.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-7"));
        assertEquals("fcm-token-7", KeyChainManager.getDeviceToken(app));
    }
}
