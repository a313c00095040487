/*
 * Lets the driver cancel a booking. The reasons appear as radio buttons; a swipe, once a reason is
 * checked, starts a chain that reads the path travelled to pickup from Firebase, then the path
 * stored locally in Realm, encodes each as a polyline and posts both with the reason. The steps
 * run in that order, each calling the next when it completes: fetchTravelledPath, then
 * collectLocalPath, then cancelBooking. The booking, reasons and callback live only in fields set
 * by the constructor. The server outcome reaches the host through CancelCallback.
 */
package com.seldatix.driver.booking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.PolyUtil;
import com.seldatix.driver.R;
import com.seldatix.driver.common.Coordinates;
import com.seldatix.driver.common.model.StoredLocation;
import com.seldatix.driver.slide_button.OnSwipeListener;
import com.seldatix.driver.slide_button.SwipeButton;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

import app.data.cancel.CancellationReason;
import app.dialog.listener.ConfirmListener;
import app.logging.Logger;
import app.model.MessageResponse;
import app.model.ride.Ride;
import app.remote.api.AccountApi;
import app.ui.Utils;

public class CancelBookingFragment extends androidx.fragment.app.DialogFragment {

    Context context;
    private Ride booking;
    private RadioGroup reasonsGroup;
    private TextView titleTxt;
    private SwipeButton swipeButton;
    private ImageView backButton;
    /**
     * Told about a successful cancellation or an acknowledged error; when null, those notices are
     * skipped.
     */
    private CancelCallback callback;

    /**
     * populateReasons gives each radio button its index in this list as its id, and
     * getSelectedReason maps the checked id back through the same list, so the order must not
     * change while the dialog is open.
     */
    private ArrayList<CancellationReason> reasons;

    @SuppressLint("ValidFragment")
    public CancelBookingFragment(Context c, Ride aBooking, ArrayList<CancellationReason> reasons, CancelCallback callback) {
        this.context = c;
        this.callback = callback;
        this.booking = aBooking;
        this.reasons = reasons;
    }

    /**
     * The checked button's id is its position in reasons, so checking the third reason yields id 2
     * and reasons.get(2). This is reached only after validateReasonSelected has confirmed that a
     * button is checked, so -1 never reaches get.
     */
    private CancellationReason getSelectedReason() {
        int checkedId = reasonsGroup.getCheckedRadioButtonId();
        Logger.error("Radio index " + checkedId);

        return reasons.get(checkedId);
    }

    /**
     * get travelled path list
     */
    private void fetchTravelledPath() {
        Logger.error("getDriverList IN");
        // With no connection the chain stops here and no request is sent.
        if (Utils.isNetworkConnected(context, true)) {
            final ArrayList<LatLng> latLngArrayList = new ArrayList<>();
            final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.loading), getString(R.string.wait));
            // A single read of the children under the booking's travelled_path_till_pickup node.
            // Each child that deserializes to Coordinates becomes a point, in the order Firebase
            // returns them, and children that give null are skipped.
            FirebaseDatabase.getInstance().getReference("booking_dev/" + booking.getBookingId() + "/travelled_path_till_pickup/")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                for (DataSnapshot data : dataSnapshot.getChildren()) {

                                    Coordinates latLngObj = data.getValue(Coordinates.class);
                                    if (latLngObj != null) {
                                        latLngArrayList.add(latLngObj.toLatLng());
                                    }
                                }

                                // With no points the encoding is an empty string, which
                                // cancelBooking sends as an empty field. The progress dialog
                                // closes before the next step, which opens its own.
                                String firebasePath = PolyUtil.encode(latLngArrayList);
                                Logger.error("EncryptedPathTravelTillPickup_fb " + firebasePath);
                                progressDialog.dismiss();
                                collectLocalPath(firebasePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                // A failure while reading the points shows the generic error
                                // alert, and the cancellation is not sent.
                                Utils.showCustomAlert((Activity) context, getString(R.string.default_response_error_msg), "", false);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // A refused or failed read ends the chain with the same generic alert.
                            Logger.error("FIREBASE onCancelled " + error);
                            progressDialog.dismiss();

                            try {
                                Utils.showCustomAlert((Activity) context, getString(R.string.default_response_error_msg), "", false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    private void collectLocalPath(String path_fb) {
        if (booking != null) {
            try {
                Realm aRealm = Realm.getDefaultInstance();
                RealmQuery<StoredLocation> query = aRealm.where(StoredLocation.class);
                // Local points are the StoredLocation rows whose placeName is the booking id
                // followed by "_BP"; for example, id 42 gives "42_BP".
                query.equalTo("placeName", booking.getBookingId() + "_BP");
                Logger.error("TOTAL LatLng count : " + query.count());

                ArrayList<LatLng> localLatLngList = new ArrayList<>();

                // Points are copied into LatLng objects before the Realm is closed, because
                // managed Realm objects cannot be read after close.
                for (StoredLocation location : query.findAll()) {
                    localLatLngList.add(location.toLatLng());
                }
                aRealm.close();

                String localPath = PolyUtil.encode(localLatLngList);
                Logger.error("EncryptedPathTravelTillPickup_localDB LOCAL " + localPath);

                cancelBooking(path_fb, localPath);

            } catch (Exception e) {
                // An exception above is only printed, so in that case the cancel request is not
                // sent.
                e.printStackTrace();
            }

        } else {
            Logger.error("ERROR aBooking is null Can't get the list");
        }
    }

    private void cancelBooking(String path_fb, String path_local) {
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("booking_id", booking.getBookingId());
            requestParam.put("reason", getSelectedReason().getReason());

            // Each path field is sent as "" and logged when its path is null or empty. If a put
            // throws, the request still goes out with the fields added before it.
            if (path_fb != null && !path_fb.equalsIgnoreCase(""))
                requestParam.put("travelled_path_till_pickup_fb", path_fb);
            else {
                requestParam.put("travelled_path_till_pickup_fb", "");
                Logger.error("travelled_path_till_pickup_fb NOT AVAILABLE");
            }

            if (path_local != null && !path_local.equalsIgnoreCase(""))
                requestParam.put("travelled_path_till_pickup", path_local);
            else {
                requestParam.put("travelled_path_till_pickup", "");
                Logger.error("travelled_path_till_pickup NOT AVAILABLE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.error("PARAM " + requestParam);
        final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.cancelling_booking), getString(R.string.wait));
        AccountApi accountApi = new AccountApi(getContext());
        // When cancelBooking returns false, the progress dialog is closed right here.
        if (!accountApi.cancelBooking(requestParam, new AccountApi.AccountPostCallback() {
            @Override
            public void onFailure(Exception error) {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeButton.reset();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.error(error.getMessage());
                Utils.showAlert(getContext(), error.getMessage());
                progressDialog.dismiss();
            }


            @Override
            public void onSuccess(MessageResponse response) {
                try {
                    // Success means a status string equal to "200", ignoring case. Only then, and
                    // only with a callback set, is the host told and this dialog closed. Any other
                    // status shows the server message and keeps the dialog open.
                    if (response.getStatus().equalsIgnoreCase("200")) {
                        if (callback != null) {
                            progressDialog.dismiss();
                            callback.onSuccess();
                            dismiss();
                        }
                    } else {
                        Logger.error(response.getMessage());
                        Utils.showAlert(getContext(), response.getMessage());
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {
                // onError shows a confirm dialog on the main thread, and the progress dialog
                // closes without waiting for it. Confirming reports failure to the callback and
                // dismisses this fragment.
                Utils.showConfirmDialogOnMainThread(getContext(), false, error.getMessage(), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        dismiss();
                    }
                });

                progressDialog.dismiss();
            }

        })) {
            progressDialog.dismiss();
        }
    }

    private void setListeners() {
        swipeButton.setOnActiveListener(new OnSwipeListener() {
            @Override
            public void onActive() {
                if (validateReasonSelected())
                    fetchTravelledPath();

                // The button is reset after every swipe, whether or not the chain started, so it
                // can be swiped again.
                swipeButton.reset();
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each reason becomes a radio button whose id is its index, using the avenir_book font at 16
     * scaled pixels with 15-pixel margins. A null reasons list leaves the group empty, so
     * validation refuses every swipe.
     */
    private void populateReasons() {
        backButton.setImageResource(R.drawable.icz_back25x25);
        titleTxt.setText(getString(R.string.select_cancellation_reason));

        if (reasons != null) {
            Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.avenir_book);

            for (int index = 0; index < reasons.size(); index++) {
                CancellationReason reason = reasons.get(index);

                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(reason.getReason());
                radioButton.setTextColor(context.getResources().getColor(R.color.textFontColor));
                radioButton.setTextSize(16);
                radioButton.setTypeface(typeface);
                radioButton.setId(index);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(15, 15, 15, 15);
                radioButton.setLayoutParams(params);
                reasonsGroup.addView(radioButton);
            }
        }
    }

    private boolean validateReasonSelected() {
        // A checked id of -1 means no button is checked; the user then gets an alert and the chain
        // does not start.
        if (reasonsGroup.getCheckedRadioButtonId() == -1) {
            Utils.showCustomAlert(getActivity(), getString(R.string.cancel_reason_not_selected_msg), "", false);
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme;
        // Same theme choice as the booking detail dialog: fullscreen Material light on API 21 and
        // above, and the device default light theme below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        } else {
            theme = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
        }

        setStyle(STYLE_NO_TITLE, theme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.cancellation_layout, container, false);


        // The views must be found before populateReasons and setListeners, which both use these
        // fields.
        swipeButton = layout.findViewById(R.id.swipe_to_cancel);
        backButton = layout.findViewById(R.id.left_icon);
        reasonsGroup = layout.findViewById(R.id.reasons_rdo_group);
        titleTxt = layout.findViewById(R.id.title_txt);

        populateReasons();
        setListeners();

        return layout;
    }

    public interface CancelCallback {
        /**
         * Called after the server returns status 200, just before this dialog closes.
         */
        void onSuccess();

        /**
         * Called once the user confirms the error dialog raised by onError.
         */
        void onFailure();
    }
}
