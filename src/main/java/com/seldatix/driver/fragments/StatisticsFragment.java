/*
 * Shows a driver's statistics screen: server totals for a date filter, plus foreground and
 * background durations stored locally in Realm. Fetching is driven by a connectivity receiver
 * registered in onResume. Each reported connection runs fetchStatistics with currentFilter until
 * one request succeeds and clears needsRefresh. The filter starts as today in onCreateView and is
 * replaced whenever the date filter dialog applies a new one, which also fetches at once. After a
 * successful fetch, loadStatistics reads BookingRecord rows on the UI thread and formats their
 * second counts with formatDuration, and a hidden button tapped rapidly reveals the offline device
 * stats panel.
 */
package com.seldatix.driver.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.seldatix.driver.R;
import com.seldatix.driver.TDriverAppManager;
import com.seldatix.driver.booking.StatisticsFilterFragment;
import com.seldatix.driver.common.BookingRecord;
import com.seldatix.driver.listeners.ActionCallback;
import com.seldatix.driver.listeners.ToggleCallback;
import com.seldatix.driver.lifecycle.StatusDispatcher;

import app.keychain.KeyChainManager;
import app.model.bookingfilter.DateFilter;
import app.model.driver.DriverStats;
import app.dialog.listener.ConfirmListener;
import app.logging.Logger;
import app.remote.api.ItemApi;
import app.ui.Utils;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatisticsFragment extends Fragment implements ToggleCallback
{

    /**
     * Takes the host's callback for menu clicks, closing after a failed fetch and hide
     * notifications; it may be null, and every use checks for that.
     */
    @SuppressLint("ValidFragment")
    public StatisticsFragment(ActionCallback listener) {
        this.listener = listener;
    }

    ActionCallback listener;
    /**
     * True until a fetch succeeds; while true, every reported connection triggers another fetch
     * with currentFilter.
     */
    boolean needsRefresh = true;

    TextView totalOnlineHoursText, cancelledByDriverText, bookingNotAcceptedText, bookingCompletedText;
    private TextView onlineForegroundText, onlineBackgroundText, offlineForegroundText, offlineBackgroundText;
    private TextView totalForegroundText, totalBackgroundText;
    /**
     * Set in onAttach and null before it; used to register and unregister the receiver, build the
     * starting filter and reach the Activity for UI-thread work and the filter dialog.
     */
    Context context;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView titleText;
    private Button hiddenButton;
    private TextView selectedFilterText;
    private LinearLayout offlineDeviceStatsLayout;
    /**
     * Filter used on reconnect; starts as today and is replaced by each filter applied from the
     * date dialog.
     */
    private DateFilter currentFilter;
    private StatusDispatcher statusDispatcher;

    /**
     * Tap-sequence state for the hidden button: the number of quick taps so far and the time of
     * the previous tap in milliseconds.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // EXTRA_NO_CONNECTIVITY defaults to false here, so a broadcast without it counts as a
            // connection.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity)
            {
                onConnectionFound();
            }
            else
            {
                onConnectionLost();
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onToggle(boolean toggle) {
        Logger.error("MY NEW O StatisticsFragment IN");
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.statistics_fragment_layout, container, false);

        totalOnlineHoursText = (TextView) view.findViewById(R.id.total_online_hours);
        cancelledByDriverText = (TextView) view.findViewById(R.id.cancelled_by_driver_txt);
        bookingNotAcceptedText = (TextView) view.findViewById(R.id.booking_not_accepted_txt);
        bookingCompletedText = (TextView) view.findViewById(R.id.booking_completed_txt);

        onlineForegroundText = (TextView) view.findViewById(R.id.online_foreground_txt);
        onlineBackgroundText = (TextView) view.findViewById(R.id.online_background_txt);
        offlineForegroundText = (TextView) view.findViewById(R.id.offline_foreground_txt);
        offlineBackgroundText = (TextView) view.findViewById(R.id.offline_background_txt);

        totalForegroundText = (TextView) view.findViewById(R.id.total_foreground_txt);
        totalBackgroundText = (TextView) view.findViewById(R.id.total_background_txt);

        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        titleText = (TextView) view.findViewById(R.id.title_txt);
        hiddenButton = (Button) view.findViewById(R.id.hidden_btn);
        selectedFilterText = (TextView) view.findViewById(R.id.selected_filter_txt);
        offlineDeviceStatsLayout = (LinearLayout) view.findViewById(R.id.offline_device_stats_layout);

        // Registers this fragment as a ToggleCallback; onDestroy removes it again.
        statusDispatcher = TDriverAppManager.getLifecycleTracker();

        statusDispatcher.addListener(this);

        setupIcons();
        setupClickListeners();

        KeyChainManager.clearStatsFilter(getContext());
        // Both ends of the starting filter are today's date as produced by todayDate, so the first
        // fetch covers today only.
        currentFilter = new DateFilter(context, todayDate(), todayDate(), DateFilter.DateFilterOption.today);

        // first check the connection
        Utils.isNetworkConnected(context, true);

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            statusDispatcher.removeListener(this);
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when the fragment is destroyed before it is ever resumed;
            // the catch absorbs that.
            context.unregisterReceiver(connectivityReceiver);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Left-pads single digits: 5 gives "05", 12 gives "12".
     */
    private static String padTwoDigits(int number)
    {
        return (number <= 9 ? "0" : "") + number;
    }

    /**
     * Formats the current time in the default time zone as yyyy-MM-dd with US digits, the form
     * matched against BookingRecord.stateName.
     */
    private String todayDate()
    {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(currentTime);
    }

    /**
     * Turns seconds into hours and minutes and drops the leftover seconds: 3725 gives 1 hour with
     * 125 seconds left, then 2 minutes, so "1h:02m"; 59 gives "00m" because zero hours are
     * omitted.
     */
    private static String formatDuration(long elapsedSeconds)
    {
        try
        {
            String timerValue = "-";
            String hrsStr = "";

            // The long is narrowed to int before dividing.
            int seconds = (int) elapsedSeconds;
            int hours = seconds / 3600;

            seconds = seconds - hours * 3600;
            int minutes = seconds / 60;

            if (hours > 0)
            {
                hrsStr = hours + "h";
            }

            if (hrsStr.equalsIgnoreCase(""))
            {
                timerValue = padTwoDigits(minutes) + "m";
            }
            else
            {
                timerValue = hrsStr + ":" + padTwoDigits(minutes) + "m";
            }

            return timerValue;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Matches BookingRecord rows whose stateName equals selectedDate and also begins with today's
     * date, so rows appear only when selectedDate itself starts with today's date; the four
     * numeric string fields hold seconds.
     */
    final void loadStatistics(String selectedDate)
    {
        // Each call opens its own Realm instance, and the finally block closes it even when
        // parsing throws.
        Realm mRealm = Realm.getDefaultInstance();
        boolean exists = false;

        try
        {
            RealmQuery<BookingRecord> query = mRealm.where(BookingRecord.class);

            query.equalTo("stateName", selectedDate);
            Logger.error("LCO_TAG XX ", "#@# SIZE " + query);

            Logger.error("LCO_TAG XX ", "TOTAL ACTIVE count : " + query.count() + " DATE " + selectedDate);
            // Adds a second condition to the same query; Realm combines the two with AND.
            query.beginsWith("stateName", todayDate());
            Logger.error("LCO_TAG XX ", "TOTAL ACTIVE TODAY : " + query);
            Logger.error("LCO_TAG XX ", "TOTAL COUNT : " + query.count());

            long onlineForegroundSeconds = 0;
            long onlineBackgroundSeconds = 0;
            long offlineForegroundSeconds = 0;
            long offlineBackgroundSeconds = 0;

            // Each pass overwrites the four values, so with several matching rows the figures
            // shown come from the last row returned.
            for (final BookingRecord item : query.findAll())
            {
                exists = true;

                Logger.error("LCO_TAG XX ", "Last Background Time " + item.getTitle());
                // A non-numeric field throws NumberFormatException, which skips the display
                // updates below and leaves the previous texts in place.
                onlineForegroundSeconds = Integer.parseInt(item.getAddress());
                onlineBackgroundSeconds = Integer.parseInt(item.getEmail());
                offlineForegroundSeconds = Integer.parseInt(item.getPhone());
                offlineBackgroundSeconds = Integer.parseInt(item.getPhotoUrl());

                Logger.error("\n");
            }

            if (exists)
            {
                onlineForegroundText.setText(String.format("%s", formatDuration(onlineForegroundSeconds)));
                onlineBackgroundText.setText(String.format("%s", formatDuration(onlineBackgroundSeconds)));
                offlineForegroundText.setText(String.format("%s", formatDuration(offlineForegroundSeconds)));
                offlineBackgroundText.setText(String.format("%s", formatDuration(offlineBackgroundSeconds)));

                // Totals add online and offline seconds before formatting: 3600 + 1800 = 5400
                // seconds shows "~ 1h:30m".
                totalForegroundText.setText(String.format("~ %s", formatDuration(onlineForegroundSeconds + offlineForegroundSeconds)));
                totalBackgroundText.setText(String.format("~ %s", formatDuration(onlineBackgroundSeconds + offlineBackgroundSeconds)));
            }
            else
            {
                // With no matching row, every duration is reset to a dash.
                onlineForegroundText.setText("-");
                onlineBackgroundText.setText("-");
                offlineForegroundText.setText("-");
                offlineBackgroundText.setText("-");

                totalForegroundText.setText("-");
                totalBackgroundText.setText("-");
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        finally
        {
            mRealm.close();
        }
    }

    /**
     * Posts the filter as JSON, shows the server totals, then the local durations for the filter's
     * from date. The progress dialog is dismissed on every callback path and also when
     * fetchStatistics returns false.
     */
    private void fetchStatistics(final DateFilter filter)
    {
        // The filter's label is shown before the request starts.
        selectedFilterText.setText(filter.getDisplayText());

        final ProgressDialog pDialog = Utils.showProgressDialog(getActivity(), getString(R.string.loading), getString(R.string.wait));

        ItemApi itemApi = new ItemApi(getContext());

        boolean isFetching = itemApi.fetchStatistics(filter.toJson(), new ItemApi.ItemListCallback()
        {
            @Override
            public void onFailure(Exception exception)
            {
                // A failure shows a confirm dialog whose confirmation asks the host to close this
                // screen; an error below only shows an alert and leaves the screen open.
                Utils.showConfirmDialogOnMainThread(getContext(), false, exception.getMessage(), new ConfirmListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        if (listener != null) listener.onClose();
                    }
                });

                pDialog.dismiss();
            }

            @Override
            public void onError(Exception exception)
            {
                Utils.showAlert(getContext(), exception.getMessage());
                pDialog.dismiss();
            }

            @Override
            public void onSuccess(final DriverStats driverStats)
            {
                // Cleared before the UI update, so later connection broadcasts stop refetching
                // even if the update below fails.
                needsRefresh = false;

                // The views are updated through runOnUiThread on the host Activity; if context is
                // not an Activity, the cast throws, the exception is caught, the totals are not
                // shown and the dialog is still dismissed.
                try
                {
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            totalOnlineHoursText.setText(driverStats.getActiveHours());
                            cancelledByDriverText.setText(driverStats.getCancelledByDriverCount());
                            bookingNotAcceptedText.setText(driverStats.getTotalNotAccepted());
                            bookingCompletedText.setText(driverStats.getTotalBookingCompletedCount());

                            // Local durations are read for the filter's from date only, after the
                            // server totals are set.
                            loadStatistics(filter.getFromDate());
                        }
                    });
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }

                pDialog.dismiss();
            }
        });

        if (!isFetching)
        {
            pDialog.dismiss();
        }
    }


    private void setupClickListeners()
    {
        rightIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDateFilter();
            }
        });

        // The left icon forwards to the host's menu handler.
        leftIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) listener.onMenuClick();
            }
        });

        // seven quick taps on the hidden button reveal the offline device stats
        hiddenButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long timeNow = Calendar.getInstance().getTimeInMillis();
                long timeDifference = timeNow - lastTapTime;

                Logger.debug("Time Difference ==>> " + timeDifference);

                // A tap within 500 ms of the previous one extends the run, and a slower tap resets
                // the count to zero; because the first tap of a run counts as zero, the panel
                // opens on the eighth tap, the seventh quick one in a row.
                if (timeDifference < 500)
                {
                    tapCount++;
                }
                else
                {
                    tapCount = 0;
                }

                // Stored on every tap, so each gap is measured from the tap just before it.
                lastTapTime = timeNow;

                if (tapCount == 7)
                {
                    tapCount = 0;
                    // Resetting lastTapTime makes the next gap large, so any new run starts from
                    // zero.
                    lastTapTime = 0;

                    showOfflineStats();
                }
            }
        });
    }

    private void onConnectionFound()
    {
        Logger.error("onConnectionFound");

        // Fetches only while no fetch has succeeded yet and a filter exists.
        if (needsRefresh && currentFilter != null)
        {
            fetchStatistics(currentFilter);
        }
    }

    private void onConnectionLost()
    {
        Logger.error("onConnectionLost");
    }

    private void setupIcons()
    {
        rightIcon.setImageResource(R.drawable.icz_calender25x25);
        rightIcon.setVisibility(View.VISIBLE);

        titleText.setText(R.string.statistics);
    }

    private void openDateFilter()
    {
        // The host context must be a FragmentActivity; the cast throws otherwise.
        FragmentTransaction manager = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();

        new StatisticsFilterFragment(context, new StatisticsFilterFragment.FilterListener()
        {
            @Override
            public void onClose()
            {

            }

            @Override
            public void onApply(DateFilter filter)
            {
                // Storing the filter first means a reconnect before any success refetches with it
                // rather than with today.
                currentFilter = filter;
                fetchStatistics(filter);
            }

        }).show(manager, "");
    }

    private void showOfflineStats()
    {
        // The trigger button is removed, so no further taps reach the counter.
        offlineDeviceStatsLayout.setVisibility(View.VISIBLE);
        hiddenButton.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Only hiding notifies the host; showing the fragment again does nothing here.
        if (hidden)
        {
            if (listener != null) listener.onStatisticsHidden();
        }
    }
}
