/*
 * Shows a full-screen picture banner that closes in one of three ways. The OK button records the
 * view in the Firebase Realtime Database under the driver's id and reports onAccepted. A countdown
 * of the given number of seconds runs out and reports onTimeout. Or a BOOKING_ACCEPT_POPUP_VISIBLE
 * broadcast arrives, as BookingConfirmationDialog sends when it shows, and also reports onTimeout.
 * The timer and the receiver are both created in onCreateView; dismiss cancels the timer and
 * onDestroyView unregisters the receiver.
 */
package com.seldatix.driver.booking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.seldatix.driver.R;

import app.data.profile.Driver;
import app.logging.Logger;
import app.ui.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BannerFragment extends DialogFragment {

    /**
     * Null after system recreation. The countdown and the broadcast then leave the banner open,
     * and the OK button writes its record without closing it.
     */
    private BannerListener listener;
    private Bitmap bitmap;
    private TextView progressText;
    private CountDownTimer countDownTimer;
    /**
     * Set by the full constructor or, failing that, by onAttach; the receiver is registered and
     * unregistered through this same context.
     */
    private Context context;
    /**
     * Kept as text and parsed only when the timer is built. A null or non-integer value makes
     * parseInt throw, the exception is printed and no countdown runs.
     */
    private String durationSeconds;
    private Driver driver;

    private ImageView bannerImage;
    private Button okButton;
    private BroadcastReceiver acceptReceiver;

    /**
     * For the system, which recreates the banner with neither its picture, duration, driver nor
     * listener; the context is then the host.
     */
    public BannerFragment() {
    }

    /**
     * These values live only in fields, not in fragment arguments, so an instance recreated by the
     * system starts without any of them.
     */
    public BannerFragment(Context context, Bitmap bitmap, String durationSeconds, Driver driver, BannerListener listener) {
        this.listener = listener;
        this.context = context;
        this.bitmap = bitmap;
        this.driver = driver;
        this.durationSeconds = durationSeconds;
    }

    /**
     * Closes the banner when a booking confirmation pops up. dismiss runs first and cancels the
     * timer, so its onFinish cannot report a second onTimeout afterwards.
     */
    private void registerAcceptReceiver() {
        acceptReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (listener != null) {
                        dismiss();
                        listener.onTimeout();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("Exception In BroadcastReceiver" + e.toString());
                }

            }
        };

        // Registered on every onCreateView and paired with the unregister in onDestroyView.
        context.registerReceiver(acceptReceiver, new IntentFilter("BOOKING_ACCEPT_POPUP_VISIBLE"));


    }

    private void bindClickListeners() {

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markSeenByDriver();
            }
        });
    }



    /**
     * Writes driver_name, view_date and view_time with updateChildren, which merges these keys
     * into the node rather than replacing it, then reports acceptance and closes. The write is not
     * awaited: onAccepted and dismiss run as soon as it is queued. If anything throws, for
     * instance with no driver, the error is logged and the banner stays open.
     */
    private void markSeenByDriver() {
        try {
            // The entry path is keyed by the driver's id, so repeated views from the
            // same driver use the same node.
            DatabaseReference viewedByRef = FirebaseDatabase.getInstance().getReference("banner_node/viewed_by/" + driver.getId());

            Map<String, Object> mapData = new HashMap<>();
            mapData.put("driver_name", driver.getFullName().getFullName());
            mapData.put("view_date", Utils.getCurrentDate());
            mapData.put("view_time", Utils.getCurrentTime());

            viewedByRef.updateChildren(mapData);

            if (listener != null) {
                listener.onAccepted();
                dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Exception In updateSeenByInFirebase While Updating FireBase  " + e.toString());
        }

    }

    /**
     * Cancels the countdown before closing, so onFinish cannot fire later on a closed banner. Any
     * exception thrown while dismissing is printed and swallowed.
     */
    @Override
    public void dismiss() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Keeps a context passed to the constructor; only a banner built without one takes the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * The receiver registered with the view goes with it.
     */
    @Override
    public void onDestroyView() {
        context.unregisterReceiver(acceptReceiver);
        super.onDestroyView();
    }

    /**
     * setStyle comes before super.onCreate so the no-title full-screen theme is in place when the
     * dialog is built. Below Lollipop, the device-default no-action-bar theme is used instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Light_NoActionBar_Fullscreen : android.R.style.Theme_DeviceDefault_Light_NoActionBar);

        super.onCreate(savedInstanceState);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banner_layout, container, false);

        try {
            // Guarded because getDialog() returns null when the fragment is not shown as a dialog.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views are looked up on every creation, restored or not.
        bannerImage = view.findViewById(R.id.banner_image);
        okButton = view.findViewById(R.id.ok_button);
        progressText = view.findViewById(R.id.progress_txt);

        bindClickListeners();
        // The countdown text stays hidden, even though the timer still updates it on every tick.
        progressText.setVisibility(View.GONE);
        try{
            // Without a bitmap, as after recreation, the image view keeps whatever the layout
            // gives it.
            if(bitmap!=null)
                bannerImage.setImageBitmap(bitmap);
        }
        catch (Exception e)
        {
            Logger.error(e.getMessage());
        }

        try {
            // Counts durationSeconds down in one-second ticks. "90" gives 90000 ms, and 90000 ms
            // left shows as 1:30 (1 minute, 90 − 60 = 30 seconds). Seconds are not zero-padded, so
            // 65 seconds left shows as 1:5.
            countDownTimer = new CountDownTimer(Integer.parseInt(durationSeconds) * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    progressText.setText(String.format("%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                @Override
                public void onFinish() {
                    // Dismiss comes before onTimeout, as on the broadcast path; with no listener
                    // the banner stays open after the countdown ends.
                    if (listener != null) {
                        dismiss();
                        listener.onTimeout();
                    }

                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after the timer, once per created view.
        registerAcceptReceiver();

        return view;
    }


    /**
     * Callbacks to the host. onAccepted comes only from the OK button; onTimeout comes from the
     * countdown ending or from the booking popup broadcast.
     */
    public interface BannerListener {
        void onAccepted();

        void onTimeout();
    }
}
