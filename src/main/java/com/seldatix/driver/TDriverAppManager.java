/*
 * Sets up the application process. On start it registers two notification channels on Android 8.0
 * and later, then initialises OneSignal. Each time onActivityCreated runs, it makes sure the
 * shared StatusDispatcher exists and points Realm at a default configuration that deletes the
 * local database rather than migrating it. The static tracker is read process-wide through
 * getLifecycleTracker, and showUpdateDialog supplies the update prompt that the base class asks
 * for.
 */
package com.seldatix.driver;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.onesignal.OneSignal;

import com.core.app.base.activity.ActivityHelper;
import app.logging.Logger;
import com.seldatix.driver.lifecycle.StatusDispatcher;
import com.seldatix.driver.update.UpdateDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class TDriverAppManager extends ActivityHelper
{
    /**
     * A static field, so one instance lives for the whole process and every caller of
     * getLifecycleTracker gets the same object.
     */
    static StatusDispatcher lifecycleTracker;

    private void createNotificationChannels()
    {
        // Notification channels exist only from API 26, so on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create the NotificationChannel
            //high priority
            NotificationChannel mChannel = new NotificationChannel("chanel_high", "High priority channel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("High priority channel, Displays notification for cancellation and other");
            //low priority
            NotificationChannel lpChannel = new NotificationChannel("chanel_low", "Low priority channel", NotificationManager.IMPORTANCE_DEFAULT);
            lpChannel.setDescription("Channel to Displays general notification");

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Notifications must name the ids "chanel_high" or "chanel_low" to land in these
            // channels; registering an id that already exists does not create a second channel, so
            // running this on every start is harmless.
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.createNotificationChannel(lpChannel);
        }
    }

    public static StatusDispatcher getLifecycleTracker()
    {
        return lifecycleTracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        Logger.info("zhr_app", "On Activity Created >>>> " + activity.getLocalClassName());

        // Made with the first activity, so that every screen registered on it keeps hearing it.
        // getLifecycleTracker returns null until then.
        if (lifecycleTracker == null) lifecycleTracker = new StatusDispatcher();

        // This runs on every activity creation, not once, so Realm.init and
        // setDefaultConfiguration are repeated each time with an equivalent configuration.
        Realm.init(this);
        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
        // A schema change wipes the stored data instead of requiring a migration, so anything kept
        // in the default Realm can be lost after an update that changes the models.
        configBuilder.deleteRealmIfMigrationNeeded();
        RealmConfiguration config = configBuilder.build();
        Realm.setDefaultConfiguration(config);

    }

    /**
     * Each call builds a new UpdateDialog on the given activity and shows it.
     */
    @Override
    protected void showUpdateDialog(Activity activity)
    {
        UpdateDialog updateDialog = new UpdateDialog(activity);
        updateDialog.show();
    }

    @Override
    public void onCreate()
    {
        // The base class setup runs first; channel creation and OneSignal initialisation follow
        // it.
        super.onCreate();
        createNotificationChannels();
        OneSignal.initWithContext(this);
    }

}
