/*
 * Full-screen invoice dialog for a ride. It shows the fare total, distance, time and charge
 * breakdown from the ride's transaction, and reports the payment outcome to the server. Swiping
 * the button posts "paid", while the caution icon asks for confirmation and then posts "unpaid".
 * Both go through submitPayment: a non-null response calls ChargesListener.onSuccess and closes
 * the dialog, and a failure hands the exception to onFailure once the user confirms the message.
 * The fare fields are fixed in the constructor, and onCreate binds the views before wiring
 * listeners and filling the list and text fields.
 */
package com.seldatix.driver.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.seldatix.driver.R;
import com.seldatix.driver.adapter.PriceBreakdownAdapter;
import com.seldatix.driver.slide_button.OnSwipeListener;
import com.seldatix.driver.slide_button.SwipeButton;
import app.dialog.fragment.ChoiceDialogFragment;
import app.dialog.listener.ConfirmListener;
import app.data.fare.FareBreakup;
import app.data.fare.TripFare;
import app.data.fare.TripMetrics;
import app.model.ride.Ride;
import app.remote.api.SimpleJsonApi;
import app.ui.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A platform AlertDialog whose whole content comes from a custom layout set in onCreate.
 */
public class TripChargesDialog extends AlertDialog {
    private SwipeButton swipeButton;
    private ListView priceList;
    private TextView amountText;
    private TextView distanceText;
    private TextView timeText;
    private TextView tripChargesText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView titleText;
    /**
     * May be null. Every call on it is guarded.
     */
    private ChargesListener listener;

    private Context context;
    private Ride booking;
    private TripFare fare;
    private TripMetrics tripInfo;
    private FareBreakup breakdown;

    /**
     * onSuccess follows a non-null server response. onFailure follows the user confirming the
     * failure message.
     */
    public interface ChargesListener {
        void onSuccess();

        void onFailure(Exception e);
    }

    /**
     * fare, breakdown and tripInfo stay null when the ride or its transaction is null. breakdown
     * and tripInfo are only set when fare is non-null, so code guarded by either of them may read
     * fare.
     */
    TripChargesDialog(Context context, Ride booking, ChargesListener listener) {
        // The theme makes the dialog full-screen without an action bar.
        super(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        this.context = context;
        this.listener = listener;
        this.booking = booking;

        if (booking != null) {
            fare = booking.getTransaction();
        }
        if (fare != null) {
            breakdown = fare.getFareBreakup();
            tripInfo = fare.getTripInfo();
        }
    }

    private void setupListeners() {
        // The button is reset right after the request is sent, not after the response, so it can
        // be swiped again at once.
        swipeButton.setOnActiveListener(new OnSwipeListener() {
            @Override
            public void onActive() {
                submitPayment(true);
                swipeButton.reset();
            }
        });

        // The caution icon reports the money as not collected, after a confirmation.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCollection();
            }
        });
    }

    /**
     * Hides the back icon and shows the caution icon, so the dialog cannot be left from the
     * header.
     */
    private void bindDetails() {
        this.leftIcon.setImageResource(R.drawable.icz_back25x25);
        leftIcon.setVisibility(View.GONE);

        this.rightIcon.setImageResource(R.drawable.icz_caution25x25);
        rightIcon.setVisibility(View.VISIBLE);

        this.titleText.setText(context.getString(R.string.invoice));

        // tripInfo is non-null only when fare is, so fare is dereferenced without its own check;
        // the amount needs the breakdown too. For example, a total of 12.5 with currency "USD" is
        // shown as "12.5 USD".
        if (tripInfo != null) {
            if (breakdown != null) {
                amountText.setText(String.format("%s %s",
                        breakdown.getTotalBill().getValue(), fare.getCurrency()));
            }

            // The distance is shown as value then unit, for example "3.2 km".
            distanceText.setText(String.format("%s %s",
                    tripInfo.getDistance().getValue(),
                    tripInfo.getDistance().getUnit()));

            // The time value is formatted by Utils.formatMinutes before the unit is appended.
            timeText.setText(String.format("%s %s",
                    Utils.formatMinutes(tripInfo.getTripTime().getValue()),
                    tripInfo.getTripTime().getUnit()));
        }

        // Shows the same total as amountText, but does not depend on tripInfo being present.
        if (breakdown != null) {
            tripChargesText.setText(String.format("%s %s",
                    breakdown.getTotalBill().getValue(),
                    fare.getCurrency()));
        }
    }

    /**
     * Fills the list from a copy of the breakdown's charges, shown in the fare's currency. Without
     * a breakdown the list stays empty.
     */
    private void setupBreakdown() {
        if (breakdown != null) {
            ArrayList charges = new ArrayList<>(breakdown.getCharges(false));
            PriceBreakdownAdapter breakdownAdapter = new PriceBreakdownAdapter(this.context, charges, fare.getCurrency());
            priceList.setAdapter(breakdownAdapter);
            breakdownAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null booking makes getBookingId throw inside the try, so the catch only closes the
     * progress dialog and nothing is sent.
     */
    private void submitPayment(boolean paid) {
        final ProgressDialog progressDialog = Utils.showProgressDialog(context, context.getString(R.string.sending_req), context.getString(R.string.wait));
        SimpleJsonApi jsonApi = new SimpleJsonApi(context);

        try {
            JSONObject pPostParams = new JSONObject();
            pPostParams.put("booking_id", booking.getBookingId());
            pPostParams.put("payment_status", paid ? "paid" : "unpaid");
            if (!jsonApi.postPayment(pPostParams, new SimpleJsonApi.JsonCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    progressDialog.dismiss();
                    // A null response only closes the progress dialog, and the invoice stays open.
                    if (response != null) {
                        if (listener != null) {
                            listener.onSuccess();
                            TripChargesDialog.this.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(final Exception e) {
                    progressDialog.dismiss();
                    // The dialog stays open. The listener hears of the failure only after the user
                    // confirms the message.
                    Utils.showConfirmDialogOnMainThread(context, false, e.getMessage(), new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (listener != null) {
                                listener.onFailure(e);
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    // Only an alert is shown and the dialog stays open, so the user can submit
                    // again.
                    Utils.showAlert(context, e.getMessage());
                    progressDialog.dismiss();
                }
            })) {
                // When postPayment returns false, the progress dialog is closed here rather than in
                // a callback.
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * The cast requires the context to be a FragmentActivity. The choice dialog cannot be
     * cancelled, so the user must pick. "No" does nothing, and "Yes" posts "unpaid".
     */
    private void confirmCollection() {
        FragmentTransaction fm = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        DialogFragment pop = new ChoiceDialogFragment(getContext(),

                context.getString(R.string.info),
                context.getString(R.string.report_money_collection),
                context.getString(R.string.yes),
                context.getString(R.string.no), new ChoiceDialogFragment.FragmentChoiceListener() {
            @Override
            public void onNegative() {

            }

            @Override
            public void onPositive() {
                submitPayment(false);
            }
        });

        pop.setCancelable( false);
        pop.show( fm, "Custom Popup");
    }

    /**
     * Views are looked up before the setup methods run, because all three dereference them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trip_charges_layout);
        this.swipeButton = findViewById(R.id.swipe_money_collected);
        this.priceList = findViewById(R.id.price_breakdown_list);
        this.amountText = findViewById(R.id.amount_txt);
        this.distanceText = findViewById(R.id.distance_txt);
        this.timeText = findViewById(R.id.time_txt);
        this.tripChargesText = findViewById(R.id.trip_charges_txt);
        this.leftIcon = findViewById(R.id.left_icon);
        this.rightIcon = findViewById(R.id.right_icon);
        this.titleText = findViewById(R.id.title_txt);

        setupListeners();
        setupBreakdown();
        bindDetails();
    }
}
