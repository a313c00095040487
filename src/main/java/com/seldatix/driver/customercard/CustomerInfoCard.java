/*
 * Builds and drives the driver-side card for one ride. createView inflates the layout, binds its
 * widgets, wires the swipe and click handlers to the Listener, fills in the customer's photo,
 * rating and name, and starts live Firebase watchers on the booking's cancelled_by and destination
 * entries. The card shows one of three action panels chosen by the ride status, and setBooking
 * re-chooses it when the ride changes. Swiping start-trip reads the pre-pickup path from Firebase
 * and then the locally stored one from Realm, and passes both encoded paths to the Listener.
 * createView must run before setBooking, because the panel update touches widgets that only
 * createView assigns.
 */
package com.seldatix.driver.customercard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.place.Place;
import app.model.ride.Customer;
import app.model.ride.Ride;
import app.logging.Logger;
import app.ui.Utils;

import com.google.maps.android.PolyUtil;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.seldatix.driver.R;
import com.seldatix.driver.common.CircleTransformation;
import com.seldatix.driver.common.Coordinates;
import com.seldatix.driver.common.model.StoredLocation;
import com.seldatix.driver.fragments.HomeFragment;
import com.seldatix.driver.slide_button.OnSwipeListener;
import com.seldatix.driver.slide_button.SwipeButton;
import com.seldatix.driver.update.BookingCancelByCustomerDialog;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;

/**
 * Extends View but draws nothing itself; the visible card is the inflated hierarchy that
 * createView returns.
 */
public class CustomerInfoCard extends View {
    Context context;
    LayoutInflater inflater;
    Listener listener;
    Ride booking;
    /**
     * Taken from the constructor's ride and never refreshed by setBooking, so the photo, rating
     * and name always show the first ride's customer.
     */
    Customer customer;

    ImageView driverImage;
    ImageView callButton;
    RatingBar ratingBar;
    TextView driverNameText;
    SwipeButton reachedButton;
    SwipeButton startTripButton;
    SwipeButton endTripButton;
    TextView locationToReachText;
    LinearLayout reachedStatusLayout;
    LinearLayout pickedStatusLayout;
    LinearLayout endTripStatusLayout;
    RelativeLayout tempMsgLayout;
    TextView tempMsgText;

    /**
     * Lets the destination watcher skip the first non-null value, which Firebase delivers on
     * registration, and report only later values as changes.
     */
    boolean destinationSeen = false;

    public CustomerInfoCard(Context context, Ride booking, Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.booking = booking;
        this.customer = booking.getCustomer();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Needs the widgets bound by createView. The reached and end-trip swipes are reset right after
     * notifying, but only when a listener exists; otherwise the button stays in its swiped state.
     */
    private void setupListeners() {
        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCallClicked();
                }
            }
        });

        reachedButton.setOnActiveListener(new OnSwipeListener() {
            @Override
            public void onActive() {
                if (listener != null) {
                    listener.onArrivedSwiped();
                    reachedButton.reset();
                }
            }
        });

        startTripButton.setOnActiveListener(new OnSwipeListener() {
            @Override
            public void onActive() {
                // No reset here. The start button is reset only in sendPathTillPickup, after both
                // paths are ready, so it stays swiped if the network check fails or the read is
                // cancelled.
                getTravelledPathTillPickupFB();
            }
        });

        endTripButton.setOnActiveListener(new OnSwipeListener() {
            @Override
            public void onActive() {
                if (listener != null) {
                    listener.onEndTripSwiped();
                    endTripButton.reset();
                }
            }
        });
        driverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDriverImageClicked();
            }
        });
    }

    /**
     * Each step has its own try, so a bad image URL, an unparsable rating or a missing name does
     * not stop the rest. All panels are hidden first so that updateStatusViews can show just the
     * one for the current status.
     */
    private void populateDriverInfo() {

        try {
            String url = customer.imageUrl;
            // A null or empty URL skips loading and leaves the layout's own image. Otherwise
            // Picasso shows a progress placeholder, falls back to the avatar on error and crops
            // the image to a circle.
            if (url != null && !url.equalsIgnoreCase("")) {
                Picasso.get().load(url).error(R.drawable.icz_avatar_male_25x25).placeholder(R.drawable.progress_animation).transform(new CircleTransformation()).into(driverImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // rating is a string: a value such as "4.5" parses, and anything unparsable leaves the
            // bar unchanged.
            ratingBar.setRating(Float.parseFloat(customer.rating));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            driverNameText.setText(customer.getFullName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        reachedStatusLayout.setVisibility(View.GONE);
        pickedStatusLayout.setVisibility(View.GONE);
        endTripStatusLayout.setVisibility(View.GONE);
        updateStatusViews();
        tempMsgText.setSelected(true); // marquee make selected
    }


    /**
     * Swaps the ride used for status and addresses and refreshes the panels; customer details are
     * not updated.
     */
    public void setBooking(Ride booking) {
        this.booking = booking;
        updateStatusViews();
    }

    public View createView() {
        // Inflated with no parent, so the caller must attach it, and the root's layout params from
        // the XML are not applied.
        View view = inflater.inflate(R.layout.info_customer_card, null, false);
        driverImage = (ImageView) view.findViewById(R.id.driver_image);
        callButton = (ImageView) view.findViewById(R.id.call_btn);

        startTripButton = (SwipeButton) view.findViewById(R.id.swipe_start_trip);
        endTripButton = (SwipeButton) view.findViewById(R.id.swipe_end_trip);

        driverNameText = (TextView) view.findViewById(R.id.driver_name_txt);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        reachedButton = (SwipeButton) view.findViewById(R.id.swipe_reached);
        locationToReachText = (TextView) view.findViewById(R.id.location_to_reach_txt);
        reachedStatusLayout = (LinearLayout) view.findViewById(R.id.reached_status_layout);
        pickedStatusLayout = (LinearLayout) view.findViewById(R.id.picked_status_layout);
        endTripStatusLayout = (LinearLayout) view.findViewById(R.id.end_trip_status_layout);
        TextView time2ReachText = (TextView) view.findViewById(R.id.eta_txt);
        tempMsgLayout = (RelativeLayout) view.findViewById(R.id.temp_msg_layout);
        tempMsgText = (TextView) view.findViewById(R.id.temp_msg_txt);
        // Order matters: the handlers and data need every widget bound above, and the watchers
        // start last using the booking id.
        setupListeners();
        populateDriverInfo();
        listenForCancellation(booking.getBookingId());
        return view;
    }

    /**
     * Matches the status against the enum names, ignoring case. Any other status, or a null
     * booking, leaves the current visibility as it is; on the first call from populateDriverInfo,
     * that means every panel stays hidden.
     */
    void updateStatusViews() {
        if (booking != null) {
            if (booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.accepted.toString())) {
                // accepted shows the reached panel and the scrolling message, with the pickup
                // address.
                reachedStatusLayout.setVisibility(View.VISIBLE);
                pickedStatusLayout.setVisibility(View.GONE);
                endTripStatusLayout.setVisibility(View.GONE);
                locationToReachText.setText(booking.getOrigin().getAddress());
                tempMsgLayout.setVisibility(View.VISIBLE);
            } else if (booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.arrived.toString())) {
                // arrived switches to the picked panel, still showing the pickup address.
                reachedStatusLayout.setVisibility(View.GONE);
                pickedStatusLayout.setVisibility(View.VISIBLE);
                endTripStatusLayout.setVisibility(View.GONE);
                locationToReachText.setText(booking.getOrigin().getAddress());
                tempMsgLayout.setVisibility(View.VISIBLE);
            } else if (booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.pickedUp.toString())) {
                // pickedUp shows the end-trip panel, hides the message and shows the destination.
                // If reading the destination throws, for example when getDestination returns null,
                // the no drop-off message is shown instead.
                reachedStatusLayout.setVisibility(View.GONE);
                pickedStatusLayout.setVisibility(View.GONE);
                endTripStatusLayout.setVisibility(View.VISIBLE);
                tempMsgLayout.setVisibility(View.GONE);
                try {
                    locationToReachText.setText(booking.getDestination().getAddress());
                } catch (Exception e) {
                    locationToReachText.setText(context.getString(R.string.no_drop_off_locatio_msg));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encodes the pre-pickup path stored remotely and hands it to sendPathTillPickup. Does nothing
     * when Utils.isNetworkConnected returns false, leaving the start-trip button active.
     */
    void getTravelledPathTillPickupFB() {

        if (Utils.isNetworkConnected(context, true)) {
            final ArrayList<LatLng> pathPoints = new ArrayList<>();
            final ProgressDialog progressDialog = Utils.showProgressDialog(context, context.getString(R.string.loading), context.getString(R.string.wait));
            // Reads booking_dev/<bookingId>/travelled_path_till_pickup once; a single-value
            // listener does not stay registered after it fires.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("booking_dev/" + booking.getBookingId() + "/travelled_path_till_pickup/");
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Logger.error("FIREBASE onCancelled " + databaseError);
                    try {
                        // context is cast to Activity for the alert, so the card must be built
                        // with an Activity context for the alert to appear.
                        Utils.showCustomAlert((Activity) context, context.getString(R.string.default_response_error_msg), "", false);
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        progressDialog.dismiss();
                        Iterable<DataSnapshot> lineSnapList = dataSnapshot.getChildren(); // returns all children

                        // Children are taken in the snapshot's order, and each is mapped onto the
                        // latitude and longitude fields of Coordinates. Children that map to null
                        // are skipped.
                        for (DataSnapshot locSnap : lineSnapList) {
                            Coordinates loc = locSnap.getValue(Coordinates.class);
                            if (loc != null) {
                                pathPoints.add(loc.toLatLng());
                            }
                        }
                        // The points become a Google encoded polyline string before they are
                        // passed on.
                        String encodedString = PolyUtil.encode(pathPoints);
                        Logger.error("EncryptedPathTravelTillPickup_fb " + encodedString);
                        sendPathTillPickup(encodedString);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads the locally stored pre-pickup points, encodes them the same way and reports them
     * together with the Firebase path.
     */
    private void sendPathTillPickup(String firebasePath) {
        if (booking != null) {
            try {
                Realm mRealm = Realm.getDefaultInstance();
                RealmQuery<StoredLocation> query = mRealm.where(StoredLocation.class);
                // Local points are matched by placeName; booking "abc" matches "abc_BP".
                query.equalTo("placeName", booking.getBookingId()+"_BP");
                Logger.error("TOTAL LatLng count : " + query.count());
                ArrayList<LatLng> pathPoints = new ArrayList<>();
                for (StoredLocation l : query.findAll()) {
                    pathPoints.add(l.toLatLng());
                }
                // The points are copied into LatLng values before the close, because Realm results
                // cannot be read once their instance is closed.
                mRealm.close();

                String encodedString = PolyUtil.encode(pathPoints);
                Logger.error("EncryptedPathTravelTillPickup_localDB LOCAL " + encodedString);

                if (listener != null) {
                    listener.onPathTillPickupReady(encodedString, firebasePath);
                    startTripButton.reset();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.error("ERROR aBooking is null Can't get the list");
        }
    }

    void openCancelDialog() {
        Intent i = new Intent(context, BookingCancelByCustomerDialog.class);
        // REORDER_TO_FRONT brings an already running instance of the dialog activity forward
        // instead of stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Registers two persistent watchers under booking_dev/<bookingId>. Each fires once on
     * registration and again on every later change until it is removed.
     */
    void listenForCancellation(String bookingId) {
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("booking_dev/" + bookingId);
        Query cancelledByRef = mDatabase.child("cancelled_by");
        Query destinationRef = mDatabase.child("destination");
        cancelledByRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error("onCancelled IN cancelledBy , databaseError:  " + databaseError);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Logger.error("WFB dataSnapshot " + dataSnapshot);
                String statusStr = (String) dataSnapshot.getValue();
                if (statusStr != null) {
                    // "driver" is only logged. "customer" notifies the listener and opens the
                    // cancel dialog, and only when a listener is set. Any other value does
                    // nothing.
                    if (statusStr.equalsIgnoreCase("driver")) {
                        Logger.error("Cancelled By Driver");
                    } else if (statusStr.equalsIgnoreCase("customer")) {
                        if (listener != null) {
                            listener.onCustomerCancelled();
                            openCancelDialog();
                        }
                    }
                } else
                    Logger.error("statusStr NULL, CANT TAKE ACTION");
            }
        });

        destinationRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error("onCancelled IN destination , databaseError:  " + databaseError);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // A null value leaves destinationSeen false. So if no destination exists at
                    // registration, the first one that appears later is absorbed instead of
                    // reported.
                    if (dataSnapshot.getValue() != null) {
                        if (destinationSeen) {
                            if (listener != null) {
                                // The new destination is parsed into a Place; a parse failure is
                                // caught and printed as a stack trace.
                                listener.onDestinationChanged(new Place(dataSnapshot));
                            }
                        } else
                            destinationSeen = true;
                    } else Logger.error("onDataChange VALUE NULL");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * onPathTillPickupReady receives the Realm path first and the Firebase path second.
     * onCustomerCancelled fires just before the cancel dialog is opened.
     */
    public interface Listener {
        void onArrivedSwiped();
        void onEndTripSwiped();
        void onPathTillPickupReady(String localPath, String firebasePath);
        void onCallClicked();
        void onCustomerCancelled();
        void onDestinationChanged(Place place);
        void onDriverImageClicked();
    }
}
