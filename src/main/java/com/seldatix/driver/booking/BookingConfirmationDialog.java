/*
 * Shows an incoming booking with its pickup address, rings while visible and lets the driver
 * accept or reject it. On show it starts a ringtone, either the stored sound choice or a packaged
 * default. It also sends the BOOKING_ACCEPT_POPUP_VISIBLE broadcast that makes an open
 * BannerFragment close. Each of the three buttons reports to the listener and then stops the
 * sound, but none closes the dialog; closing is left to the listener or to dismiss, which also
 * stops the sound. Kiosk bookings get an orange background and show the customer name as the kiosk
 * name.
 */
package com.seldatix.driver.booking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.SoundItem;
import app.keychain.KeyChainManager;
import app.logging.Logger;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.seldatix.driver.R;
import com.seldatix.driver.common.BookingInfo;
import com.seldatix.driver.common.SoundController;

import androidx.core.content.ContextCompat;

public class BookingConfirmationDialog extends AlertDialog {

    private BookingInfo booking;

    private Button acceptButton;
    private Button rejectButton;


    private ConfirmationListener listener;
    private TextView titleText;
    private TextView pickupLocationText;
    private TextView dropoffLocationText;
    private TextView dropoffLabelText;
    private ConstraintLayout rootLayout;
    /**
     * Null before show and again after releasePlayer.
     */
    private SoundController mediaPlayer;

    private Context context;
    private Button fullScreenAcceptButton;
    /**
     * Stored sound choice read in onCreate; while null, the packaged default ringtone is used.
     */
    SoundItem soundConfig = null;
    private CircularProgressBar progressBar;

    public BookingConfirmationDialog(Context context, BookingInfo booking, ConfirmationListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        this.booking = booking;

    }




    /**
     * Both accept buttons behave the same. With no listener a press does nothing, not even
     * stopping the sound.
     */
    private void bindButtons() {

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAccept();
                    releasePlayer();

                }
            }
        });



        fullScreenAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAccept();
                    releasePlayer();

                }
            }
        });


        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReject();
                    releasePlayer();
                }
            }
        });
    }

    /**
     * Reads the saved sound setting. On failure the exception is printed and soundConfig stays
     * null, so the default ringtone plays.
     */
    private void loadSoundConfig() {
        try {
            soundConfig = KeyChainManager.getBaSound(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



     /**
      * Stops and frees the player, then clears the field. Later calls, such as a button press
      * followed by dismiss, therefore do nothing.
      */
     void releasePlayer()
    {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops the sound before closing, so closing the dialog always ends the ringtone; exceptions
     * from closing are printed and swallowed.
     */
    @Override
    public void dismiss() {
        releasePlayer();
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_confirmation_popup);
        TextView counterText = findViewById(R.id.counter_txt);
        acceptButton = findViewById(R.id.accept_btn);
        rejectButton = findViewById(R.id.reject_btn);


        titleText = findViewById(R.id.title_txt);
        pickupLocationText = findViewById(R.id.pickup_location_txt);
        dropoffLocationText = findViewById(R.id.dropoff_location_txt);
        dropoffLabelText = findViewById(R.id.dropoff_location_lbl);
        rootLayout = findViewById(R.id.linearLayout);
        fullScreenAcceptButton = findViewById(R.id.full_screen_accept_button);

        loadSoundConfig();

       // Only IllegalStateException is caught here. The bar is given width 30 for both rings and a
       // progress of 100.
       try {
           progressBar = findViewById(R.id.spb);
           progressBar.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
           progressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.textLogoBlueColor));
           progressBar.setProgressBarWidth(30F);
           progressBar.setBackgroundProgressBarWidth(30F);
           progressBar.setProgress(100f);

       }
       catch (IllegalStateException e)
       {
           e.printStackTrace();
       }


        rejectButton.setVisibility(View.VISIBLE);


        pickupLocationText.setText(booking.getOriginAddress());

        // Kiosk bookings: orange background, white title, and the drop-off label and text made
        // visible and reused to show the customer name under "Kiosk name".
        if(booking.isKiosk())
        {
            rootLayout.setBackgroundColor(Color.parseColor("#FF5F00"));
            dropoffLabelText.setVisibility(View.VISIBLE);
            dropoffLocationText.setVisibility(View.VISIBLE);
            dropoffLabelText.setText("Kiosk name");
            dropoffLocationText.setText(booking.getCustomerName());
            titleText.setTextColor(Color.WHITE);
        }


        bindButtons();


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * super.show() comes first because Dialog.show() runs onCreate on the first show, and onCreate
     * loads soundConfig. Building the player before that would ring the default sound on the first
     * show even when a choice is stored.
     */
    @Override
    public void show() {
        super.show();
        try {

            mediaPlayer = new SoundController(context);
            // The packaged default, replaced by the stored choice's URI when one was loaded.
            String soundUri = "android.resource://com.seldatix.driver/raw/ba_sound3";

            if (soundConfig != null) {
                soundUri = soundConfig.getAudioUri();
            }

            mediaPlayer.playRingtone(soundUri);
            Logger.error("KBJ playSound BookingConfirmationDialog");


        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("MediaPlayer.Exception");
        }

        // Sent after the ringtone starts. A showing BannerFragment listens for this action and
        // closes itself; its receiver does not read the popup extra.
        try {
            Intent intent = new Intent("BOOKING_ACCEPT_POPUP_VISIBLE");
            intent.putExtra("popup", "test");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }


    /**
     * Implemented by the host, which decides whether to close the dialog after onAccept or
     * onReject.
     */
    public interface ConfirmationListener {
        void onAccept();

        void onReject();
    }
}
