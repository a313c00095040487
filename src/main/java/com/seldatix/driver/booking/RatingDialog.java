/*
 * Shows a rating dialog for a finished ride, with the customer's photo and name, a rating bar and
 * skip and rate buttons. onCreate binds the views and listeners, and the booking can be null, in
 * which case the photo and name are not filled. Rate first checks that the rating is above zero,
 * then sends the booking id, customer id and rating through AccountApi behind a progress dialog.
 * Skip closes the dialog and calls onSkip, and a success reply with status "200" calls onRated.
 */
package com.seldatix.driver.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.seldatix.driver.R;
import com.seldatix.driver.common.CircleTransformation;

import app.logging.Logger;
import app.model.MessageResponse;
import app.model.ride.Ride;
import app.remote.api.AccountApi;
import app.ui.Utils;

import org.json.JSONObject;

public class RatingDialog extends AlertDialog {

    private Activity activity;
    private Button skipButton;
    private Button rateButton;
    private RatingBar ratingBar;
    private Ride booking;
    private RatingListener listener;

    public RatingDialog(Activity activity, Ride booking, RatingListener listener) {
        // Passing false as cancelable keeps the back key from cancelling the dialog, so the skip
        // and rate buttons are the ways out, and the cancel listener does nothing.
        super(activity, false, new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        this.activity = activity;
        this.booking = booking;
        this.listener = listener;
    }

    private void submitRating() {
        // With no booking there is nothing to rate, so no progress dialog is shown and no request
        // is sent.
        if (booking == null) return;

        final ProgressDialog progressDialog = Utils.showProgressDialog(activity,
                activity.getString(R.string.preparing_req), activity.getString(R.string.wait));

        AccountApi accountApi = new AccountApi(getContext());

        JSONObject json = new JSONObject();
        // An exception from any put is only printed, so the request still goes out with whatever
        // fields were added before it.
        try {
            json.put("booking_id", booking.getBookingId());
            json.put("customer_id", booking.getCustomer().customerId);
            json.put("rate", ratingBar.getRating());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A false return is taken to mean no callback will follow, so the progress dialog is
        // dismissed right after the call instead of in a callback.
        boolean result = accountApi.rateBooking(json, new AccountApi.AccountUpdateCallback() {
            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
            }
            @Override
            public void onError(Exception e) {
                Logger.error(e.getMessage());
                Utils.showAlert(activity, e.getMessage());
                progressDialog.dismiss();
            }
            @Override
            public void onSuccess(MessageResponse messageResponse) {
                // The status is compared as the text "200", ignoring case; on success only the
                // progress dialog is closed here, not this dialog.
                if (messageResponse.getStatus().equalsIgnoreCase("200")) {
                    if (listener != null) {
                        listener.onRated();
                    }
                    progressDialog.dismiss();
                } else {
                    Utils.showAlert(activity, messageResponse.getMessage());
                    progressDialog.dismiss();
                }
            }
        });
        if (!result) {
            progressDialog.dismiss();
        }
    }


    private void bindListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before onSkip runs, so the listener sees it already
                // closed.
                dismiss();
                if (listener != null) {
                    listener.onSkip();
                }
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateRating()) {
                    submitRating();
                }
            }
        });
    }

    private boolean validateRating() {
        float rating = ratingBar.getRating();
        // The negated form rejects 0.0 and also NaN, so a rating of 0 shows the no-rating alert
        // and returns false, while 3.5 passes.
        if (!(rating > 0.0f)) {
            Utils.showCustomAlert(activity, activity.getString(R.string.no_rating_msg), "", false);
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_pupop);

        // initialize views
        skipButton = (Button) findViewById(R.id.skip_btn);
        // These views must be found before bindListeners and validateRating run, since both
        // dereference them.
        rateButton = (Button) findViewById(R.id.rate_btn);
        TextView name = (TextView) findViewById(R.id.driver_name_txt);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        ImageView imageView = (ImageView) findViewById(R.id.driver_image);

        // get customers info from the booking and show
        if (booking != null) {
            // An exception while loading the image is only logged, so the name is still shown; a
            // failed load shows the male avatar instead.
            try {
                Picasso.get()
                    .load(booking.getCustomer().imageUrl)
                    .error(R.drawable.icz_avatar_male_25x25)
                    .placeholder(R.drawable.progress_animation)
                    .transform(new CircleTransformation())
                    .into(imageView);
            } catch (Exception ex) {
                Logger.error("Exception while getting the image via Picasso " + ex.getMessage());
            }
        }
        if (booking != null) {
            // The full name is wrapped in "%s ?", so a first name A and last name B are shown as
            // "A B ?".
            name.setText(String.format("%s ?", booking.getCustomer().firstName + " " + booking.getCustomer().lastName));
        }

        // bind different events
        bindListeners();
    }


    public interface RatingListener {
        void onSkip();
        void onRated();
    }
}
