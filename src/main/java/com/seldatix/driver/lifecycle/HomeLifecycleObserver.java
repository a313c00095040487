/*
 * Counts how many seconds the observed lifecycle owner spends resumed (foreground) and paused
 * (background), and splits each total into online and offline time. The online state is pushed in
 * through onToggle from the shared StatusDispatcher. ON_CREATE opens Realm, reloads today's
 * counters and builds two one-second timers, and ON_RESUME and ON_PAUSE then switch which timer
 * runs, so each tick adds to only one side. Every 60 ticks, and again on ON_DESTROY, the six
 * counters are written as strings into a BookingRecord keyed by today's date, which is read back
 * at the next creation.
 */
package com.seldatix.driver.lifecycle;

import android.os.CountDownTimer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.logging.Logger;
import app.ui.Utils;

import com.seldatix.driver.TDriverAppManager;
import com.seldatix.driver.common.BookingRecord;
import com.seldatix.driver.listeners.ToggleCallback;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomeLifecycleObserver implements LifecycleObserver, ToggleCallback {
    private String logTag = "LCO_tag";
    private int foregroundSeconds;
    private int backgroundSeconds;
    private int foregroundOnlineSeconds;
    private int backgroundOnlineSeconds;
    private int foregroundOfflineSeconds;
    private int backgroundOfflineSeconds;
    private CountDownTimer foregroundTimer;
    private CountDownTimer backgroundTimer;
    private boolean isOnline;
    /**
     * Ticks since the last save for each timer; each is reset to 0 when it reaches
     * saveIntervalSeconds.
     */
    private int foregroundTicks;
    private int backgroundTicks;
    private Realm realm;
    private StatusDispatcher statusDispatcher;
    /**
     * Ticks between saves; at one tick per second, 60 means a write about once a minute per
     * running timer.
     */
    private int saveIntervalSeconds = 60;

    /**
     * Reads every record whose stateName equals today's date string and parses its six string
     * fields into the counters; if several records match, the last one iterated sets the values.
     */
    private void loadLastBackgroundTimes() {
      try {
          RealmQuery<BookingRecord> query = realm.where(BookingRecord.class);
          query.equalTo("stateName", getCurrentDate());
          RealmResults<BookingRecord> results = query.findAll();

          for (BookingRecord record : results) {
              Logger.error(logTag, "Last Background Time " + record.getTitle());
              foregroundSeconds = Integer.parseInt(record.getLabel());
              backgroundSeconds = Integer.parseInt(record.getTitle());
              foregroundOnlineSeconds = Integer.parseInt(record.getAddress());
              backgroundOnlineSeconds = Integer.parseInt(record.getEmail());
              foregroundOfflineSeconds = Integer.parseInt(record.getPhone());
              backgroundOfflineSeconds = Integer.parseInt(record.getPhotoUrl());
              Logger.log("\n");
          }
      }catch (NumberFormatException e) {
            e.printStackTrace();
      }

    }

    /**
     * Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device locale, so the lookup key
     * matches across locale changes.
     */
    private String getCurrentDate() {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(now);
    }

    /**
     * Writes the counters inside one Realm transaction and then reloads today's records into the
     * counters, so memory follows whatever the database now holds.
     */
    private void saveBackgroundTimes() {
        try {
            realm.beginTransaction();

            BookingRecord backgroundTime = new BookingRecord();
            backgroundTime.updateStateName(getCurrentDate());
            backgroundTime.updateLabel(String.valueOf(foregroundSeconds));
            backgroundTime.updateTitle(String.valueOf(backgroundSeconds));
            backgroundTime.updateAddress(String.valueOf(foregroundOnlineSeconds));
            backgroundTime.updateEmail(String.valueOf(backgroundOnlineSeconds));
            backgroundTime.updatePhone(String.valueOf(foregroundOfflineSeconds));
            backgroundTime.updatePhotoUrl(String.valueOf(backgroundOfflineSeconds));

            realm.copyToRealm(backgroundTime);
            realm.commitTransaction();

            Logger.error(logTag, "#@# secondsAppInBackground ADDED " + backgroundSeconds);
            loadLastBackgroundTimes();
        } catch (Exception e) {
            Logger.error(logTag, "#@# Exception WHILE ADDING secondsAppInBackground IN DB ......." + e.getMessage());
            // Rolls back the open write so the shared Realm instance is not left inside a
            // transaction.
            realm.cancelTransaction();
        }
    }

    @Override
    public void onToggle(boolean status) {
        Logger.log("MY NEW O updateOnlineStatus HomeLifecycleObserver IN status " + status);
        isOnline = status;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreated() {
        Logger.error(logTag, "ON_CREATE");
        // Realm must be open before loadLastBackgroundTimes and the timers use it; it stays open
        // until onDestroyed closes it.
        realm = Realm.getDefaultInstance();
        loadLastBackgroundTimes();

        // A Long.MAX_VALUE duration with a 1000 ms interval makes a timer that ticks every second
        // and in practice never finishes; it is not started here but on ON_RESUME.
        foregroundTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onFinish() {
                this.cancel();
                Logger.error(logTag, "countDownTimerForeground onFinish");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Add 1sec
                foregroundSeconds++;

                // add time online or offline in (foreground or background mode)
                if (isOnline) {
                    foregroundOnlineSeconds++;
                } else {
                    foregroundOfflineSeconds++;
                }

                // save to db
                foregroundTicks++;
                // With saveIntervalSeconds at 60, the 60th tick resets foregroundTicks to 0 and
                // saves; the tick after that counts as 1.
                if (foregroundTicks == saveIntervalSeconds) {
                    foregroundTicks = 0;
                    saveBackgroundTimes();
                }
            }
        };

        backgroundTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onFinish() {
                this.cancel();
                Logger.error(logTag, "countDownTimerBackground onFinish");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                backgroundSeconds++;

                // add time online or offline in (foreground or background mode)
                if (isOnline) {
                    backgroundOnlineSeconds++;
                } else {
                    backgroundOfflineSeconds++;
                }

                // save to db
                backgroundTicks++;
                if (backgroundTicks == saveIntervalSeconds) {
                    backgroundTicks = 0;
                    saveBackgroundTimes();
                }
            }
        };

        // Registering here lets onToggle receive status changes; the listener is removed again on
        // ON_DESTROY.
        statusDispatcher = TDriverAppManager.getLifecycleTracker();
        statusDispatcher.addListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroyed() {
        Logger.error(logTag, "ON_DESTROY");
        String foregroundTime = Utils.formatSeconds(foregroundSeconds);
        String backgroundTime = Utils.formatSeconds(backgroundSeconds);

        Logger.error(logTag, "foregroundTime " + foregroundTime);
        Logger.error(logTag, "backgroundTime " + backgroundTime);

        try {
            // The final save runs while Realm is still open, before realm.close() below.
            saveBackgroundTimes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        statusDispatcher.removeListener(this);
        // onFinish is called directly to cancel each timer and log.
        foregroundTimer.onFinish();
        backgroundTimer.onFinish();
        realm.close();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPaused() {
        Logger.error(logTag, "ON_PAUSE");
        // The foreground timer stops before the background one starts, so each second is counted
        // on only one side.
        foregroundTimer.cancel();
        backgroundTimer.start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResumed() {
        Logger.error(logTag, "ON_RESUME");
        foregroundTimer.start();
        backgroundTimer.cancel();
    }
}
