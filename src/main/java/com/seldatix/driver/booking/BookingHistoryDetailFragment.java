/*
 * Shows one past ride in a full-screen dialog: a fixed map of pickup and destination, the
 * addresses and times, the customer's name, photo, rating and phone, and then a fare breakdown, a
 * cancellation record or neither, depending on the ride status. The booking comes in through the
 * constructor, which also stores it in the arguments so that onCreate can restore it, and the
 * host, when the system recreates the fragment. onCreateView finds the views, wires the clicks and
 * fills them. onActivityCreated then drives the MapView lifecycle and asks for the map, and the
 * map callback draws the markers a second later.
 */
package com.seldatix.driver.booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.seldatix.driver.R;
import com.seldatix.driver.common.CircleTransformation;
import com.seldatix.driver.fragments.HomeFragment;
import com.seldatix.driver.whatsapp.WhatsAppHelper;
import app.data.cancel.CancellationDetails;
import app.data.fare.FareBreakup;
import app.data.fare.FareLine;
import app.data.fare.TripFare;
import app.data.profile.Driver;
import app.dialog.fragment.OptionDialog;
import app.keychain.KeyChainManager;
import app.model.ride.Customer;
import app.model.ride.Ride;
import app.ui.Utils;

/**
 * Display Booking Transaction Detail
 */
public class BookingHistoryDetailFragment extends androidx.fragment.app.DialogFragment implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Host used to inflate fare rows, read colors and start the dialer. It is set by the
     * constructor, or from the activity in onCreate when the fragment is recreated.
     */
    Context context;
    private RelativeLayout driverInfoLayout, customerPhoneLayout;
    private LinearLayout priceBreakdownLayout, tripInfoLayout, priceBreakdownParentLayout, cancellationParentLayout;
    private TextView pickupLocationTxt, destinationLocationTxt, driverNameTxt, timeTxt, distanceTxt, amountTxt, titleTxt, customerPhoneTxt, pickupTimeTxt, dropoffTimeTxt;
    private TextView cancelledAtTxt, cancelledByTxt, cancellationReasonTxt;
    private RatingBar ratingBar;
    private ImageView driverImage, leftIcon, unpaidImage;

    private MapView mapView;
    /**
     * Set only in onMapReady; showRouteOnMap reads it, so it must run after that callback.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;

    /**
     * The ride being shown; every section of populateViews and the map drawing read from it.
     */
    private Ride booking;
    /**
     * Kept in a field so the dialog's own callbacks can dismiss it; it is assigned before show is
     * called, so the callbacks always see it.
     */
    private OptionDialog contactDialog;


    /**
     * For the system, which recreates the screen with the booking kept in its arguments.
     */
    public BookingHistoryDetailFragment() {
    }

    /**
     * Keeps the host and booking in fields for immediate use and copies the booking into the
     * arguments under "booking", the key that onCreate reads back after a recreation.
     */
    @SuppressLint("ValidFragment")
    public BookingHistoryDetailFragment(Context context, Ride aBooking) {
        this.context = context;
        this.booking = aBooking;
        Bundle arguments = new Bundle();
        arguments.putParcelable("booking", aBooking);
        setArguments(arguments);
    }

    /**
     * With no destination point, only the pickup marker is placed and the camera centres on it at
     * zoom 13. Otherwise both markers are placed and the camera fits the box spanning them: a
     * pickup north-east of the destination gives a box with those two points as opposite corners,
     * inset by 100 pixels on each edge. A failure in the two-marker case is printed and leaves any
     * markers already added.
     */
    private void showRouteOnMap() {
        if (booking.getDestination() == null || booking.getDestination().getLatLng() == null) {
            com.google.android.gms.maps.model.BitmapDescriptor pickupLocIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.pickup_location_icn);
            com.google.android.gms.maps.model.MarkerOptions pickupMarker = new com.google.android.gms.maps.model.MarkerOptions();
            pickupMarker.position(booking.getOrigin().getLatLng());
            pickupMarker.icon(pickupLocIcon);
            googleMap.addMarker(pickupMarker);
            CameraPosition.Builder camPos = new CameraPosition.Builder();
            camPos.target(booking.getOrigin().getLatLng());
            camPos.zoom(13);
            CameraPosition cameraPosition
                    = camPos.build();
            com.google.android.gms.maps.CameraUpdate cameraUpdate
                    = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition);
            googleMap.animateCamera(cameraUpdate);
        } else {
            try {
                com.google.android.gms.maps.model.BitmapDescriptor pickupLocIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.pickup_location_icn);
                com.google.android.gms.maps.model.BitmapDescriptor destinationLocIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.destination_location_icn);

                com.google.android.gms.maps.model.MarkerOptions pickupMarker = new com.google.android.gms.maps.model.MarkerOptions();
                pickupMarker.position(booking.getOrigin().getLatLng());
                pickupMarker.icon(pickupLocIcon);

                com.google.android.gms.maps.model.MarkerOptions destinationMarker = new com.google.android.gms.maps.model.MarkerOptions();
                destinationMarker.position(booking.getDestination().getLatLng());
                destinationMarker.icon(destinationLocIcon);

                com.google.android.gms.maps.model.Marker pickupMarkerWithLatLng = googleMap.addMarker(pickupMarker);
                com.google.android.gms.maps.model.Marker destinationMarkerWithLatLng = googleMap.addMarker(destinationMarker);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(pickupMarkerWithLatLng.getPosition());
                builder.include(destinationMarkerWithLatLng.getPosition());
                LatLngBounds bounds = builder.build();
                int padding = 100; // offset from edges of the map in pixels
                // newLatLngBounds with a padding needs the map view to be laid out already; if it
                // throws, the catch below keeps the screen from failing.
                com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, padding);
                googleMap.animateCamera(cameraUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Gestures are turned off in both cases, so the map stays a fixed picture of the route.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * Builds one fare line. The label is the line's display text, and the value reads as value
     * then currency, so a value of 12.5 with currency X shows "12.5 X". The bold flag sets the
     * same weight on both texts. The row is inflated without a parent; the caller adds it to the
     * breakdown list.
     */
    private View createPriceRow(FareLine fareLine, String currency, boolean isBold) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View priceRow = inflater.inflate(R.layout.price_breakdown_row, null);

        TextView priceTitleTxt = priceRow.findViewById(R.id.fare_display_text);
        TextView priceTxt = priceRow.findViewById(R.id.fare_value);

        if (isBold) {
            priceTitleTxt.setTypeface(priceTitleTxt.getTypeface(), Typeface.BOLD);
            priceTxt.setTypeface(priceTxt.getTypeface(), Typeface.BOLD);
        } else {
            priceTitleTxt.setTypeface(priceTitleTxt.getTypeface(), Typeface.NORMAL);
            priceTxt.setTypeface(priceTxt.getTypeface(), Typeface.NORMAL);
        }

        priceTitleTxt.setText(fareLine.getDisplayText());
        priceTxt.setText(String.format("%s %s", fareLine.getValue(), currency));

        return priceRow;
    }

    /**
     * The back icon closes the dialog; the phone row opens the contact choices for the booking's
     * customer.
     */
    private void setClickListeners() {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        customerPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog(booking.getCustomer());
            }
        });
    }

    /**
     * The cancellation time goes through the same ISO date formatter as the title, while who
     * cancelled and the reason are shown as received. A null record throws here, and the status
     * block in populateViews catches it.
     */
    private void bindCancellationInfo(CancellationDetails cancellationDetails) {
        cancelledAtTxt.setText(Utils.formatIsoDateTime(cancellationDetails.getCancelledAt()));
        cancelledByTxt.setText(cancellationDetails.getCancelledBy());
        cancellationReasonTxt.setText(cancellationDetails.getCancellationReason());
    }

    /**
     * Adds a row for each line returned by getCharges(false), in list order, and makes only the
     * last one bold: with three lines, rows 0 and 1 are normal and row 2 is bold. An empty list
     * adds nothing.
     */
    private void addPriceRows(FareBreakup fareBreakup, String currency) {
        for (int index = 0; index < fareBreakup.getCharges(false).size(); index++) {
            FareLine fareLine = fareBreakup.getCharges(false).get(index);
            priceBreakdownLayout.addView(createPriceRow(fareLine, currency, index == (fareBreakup.getCharges(false).size() - 1)));
        }
    }

    /**
     * Fill data
     */
    private void populateViews() {

        // Each section has its own try, so a missing part of the booking, such as no customer,
        // leaves only that section unfilled and the others still bound.
        try {
            customerPhoneTxt.setText(booking.getCustomer().phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            leftIcon.setImageResource(R.drawable.icz_back25x25);
            titleTxt.setText(Utils.formatIsoDateTime(booking.getCreatedAt()));
            titleTxt.setAllCaps(true);
            pickupLocationTxt.setText(booking.getOrigin().getAddress());
            // A missing, null or empty destination address shows the unnamed-location text in
            // gray; a real address uses the normal text color.
            if (booking.getDestination() == null ||
                    booking.getDestination().getAddress() == null ||
                    booking.getDestination().getAddress().equalsIgnoreCase("")) {
                destinationLocationTxt.setText(R.string.unnamed_location);
                destinationLocationTxt.setTextColor(context.getResources().getColor(R.color.colorGray));
            } else {
                destinationLocationTxt.setText(booking.getDestination().getAddress());
                destinationLocationTxt.setTextColor(context.getResources().getColor(R.color.textFontColor));
            }

            // The driver block is hidden when there is no driver or its first name is null or
            // empty. Otherwise its name and rating come from the customer.
            if (booking.getDriver() == null
                    || booking.getDriver().getFirstName() == null
                    || booking.getDriver().getFirstName().equalsIgnoreCase("")) {
                driverInfoLayout.setVisibility(View.GONE);
            } else {
                driverNameTxt.setText(String.format("%s %s", booking.getCustomer().firstName, booking.getCustomer().lastName));
                // The rating is turned into text and parsed as a float. A value whose text is not
                // a number throws, and the catch below leaves the bar unchanged after the name is
                // already set.
                ratingBar.setRating(Float.parseFloat("" + booking.getCustomer().rating));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Loads the customer's image into a round frame. The progress animation shows while it
            // loads and the avatar drawable shows if loading fails. A missing customer throws
            // before the request starts.
            RequestCreator pic = Picasso.get().load(booking.getCustomer().imageUrl);
            pic.error(R.drawable.icz_avatar_male_25x25);
            pic.placeholder(R.drawable.progress_animation);
            pic.transform(new CircleTransformation());
            pic.into(driverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A time row is hidden when its pickup or dropoff record is absent, rather than shown
            // empty.
            if (booking.getPickup() != null) {
                pickupTimeTxt.setText(Utils.formatIsoDateTime(booking.getPickup().getTime()));
            } else {
                pickupTimeTxt.setVisibility(View.GONE);
            }
            if (booking.getDropoff() != null) {
                dropoffTimeTxt.setText(Utils.formatIsoDateTime(booking.getDropoff().getTime()));
            } else {
                dropoffTimeTxt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The three in-progress statuses hide trip info, fares, cancellation and the unpaid
            // tag. Of the other statuses, only dropped-off and cancelled change the layout; any
            // other status leaves those sections as the layout declares them. Every comparison
            // ignores case against the enum names.
            if (!booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.accepted.toString())
                    && !booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.arrived.toString())
                    && !booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.pickedUp.toString())) {

                // Dropped off: the fare rows, trip time, distance and total all come from the
                // transaction.
                if (booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.dropedOff.toString())) {

                    cancellationParentLayout.setVisibility(View.GONE);

                    FareBreakup fareBreakup = booking.getTransaction().getFareBreakup();

                    addPriceRows(fareBreakup, booking.getTransaction().getCurrency());

                    tripInfoLayout.setVisibility(View.VISIBLE);
                    // Duration reads as the formatted minutes followed by the trip time's unit.
                    // Distance and total read as "value unit" and "value currency".
                    String durationInMin = Utils.formatMinutes(booking.getTransaction().getTripInfo().getTripTime().getValue());
                    timeTxt.setText(String.format("%s %s", durationInMin, booking.getTransaction().getTripInfo().getTripTime().getUnit()));
                    distanceTxt.setText(String.format("%s %s", booking.getTransaction().getTripInfo().getDistance().getValue(), booking.getTransaction().getTripInfo().getDistance().getUnit()));
                    amountTxt.setText(String.format("%s %s", booking.getTransaction().getFareBreakup().getTotalBill().getValue(), booking.getTransaction().getCurrency()));

                    // An unpaid transaction turns the total red and shows the unpaid tag; any
                    // other payment status only hides the tag.
                    if (booking.getTransaction().getStatus().equalsIgnoreCase(TripFare.PaymentStatus.unpaid.toString())) {
                        amountTxt.setTextColor(getResources().getColor(R.color.colorRed));
                        unpaidImage.setVisibility(View.VISIBLE);
                    } else {
                        unpaidImage.setVisibility(View.GONE);
                    }

                } else if (booking.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.cancelled.toString())) {
                    // Cancelled: time and distance show zero fallbacks, the amount shows the
                    // cancelled text in red, the price breakdown is hidden and the cancellation
                    // record is shown.
                    tripInfoLayout.setVisibility(View.VISIBLE);
                    timeTxt.setText(getString(R.string.fallback_zero_min));
                    distanceTxt.setText(getString(R.string.fallback_zero_km));
                    amountTxt.setTextColor(Color.RED);
                    amountTxt.setText(R.string.cancelled);
                    priceBreakdownParentLayout.setVisibility(View.GONE);
                    unpaidImage.setVisibility(View.GONE);

                    cancellationParentLayout.setVisibility(View.VISIBLE);
                    bindCancellationInfo(booking.getCancellation());
                }
            } else {
                cancellationParentLayout.setVisibility(View.GONE);
                tripInfoLayout.setVisibility(View.GONE);
                priceBreakdownParentLayout.setVisibility(View.GONE);
                unpaidImage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A failure anywhere in the status block hides the unpaid tag, so a half-filled fare
            // never carries it.
            unpaidImage.setVisibility(View.GONE);
            e.printStackTrace();
        }


    }

    /**
     * The dialog receives the customer's number and whether WhatsApp is installed. Its callbacks
     * map to actions as follows: onConfirm only closes it, onCancel goes to WhatsApp and onDismiss
     * opens the dialer.
     */
    private void showContactDialog(Customer customer) {
        contactDialog = new OptionDialog(context, customer.phoneNumber, WhatsAppHelper.isInstalled(context), new OptionDialog.OptionListener() {
            @Override
            public void onConfirm() {
                contactDialog.dismiss();
            }

            @Override
            public void onCancel() {
                try {
                    Driver driverDetail = KeyChainManager.getDriverDetails(context);
                    // Passes the driver's full name read from the key chain store; if that lookup
                    // or the share throws, the dialog stays open.
                    WhatsAppHelper.share(context, customer.phoneNumber, driverDetail.getFullName().getFullName());
                    contactDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDismiss() {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with "tel:" plus the number filled in; it does not
                // place the call itself.
                intent.setData(Uri.parse("tel:" + customer.phoneNumber));
                context.startActivity(intent);
                contactDialog.dismiss();
            }
        });

        // Not cancelable, so back presses and outside taps do not close it; it closes through its
        // callbacks.
        contactDialog.setCancelable(false);
        contactDialog.show();
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Drawing is posted to run one second later on the calling thread's looper, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showRouteOnMap();
            }
        }, 1000);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The MapView's lifecycle is forwarded by hand: it is created with no saved state and
        // resumed at once, then getMapAsync calls onMapReady on this fragment when the map is
        // ready.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);
    }

    @Override
    public void onDestroyView() {
        // Pauses and destroys the map before the fragment's own view teardown, matching the two
        // calls made in onActivityCreated.
        mapView.onPause();
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme;
        // API 21 and above get the fullscreen Material light theme; older versions get the device
        // default light theme without an action bar. setStyle only takes effect before the dialog
        // is built, which happens after onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        } else {
            theme = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
        }

        setStyle(STYLE_NO_TITLE, theme);
        super.onCreate(savedInstanceState);
        if (context == null) {
            // recreated by the system: the host and the booking kept in the arguments
            context = requireActivity();
            // requireArguments throws if the fragment was created without arguments; the booking
            // is read back under the key the two-argument constructor wrote.
            booking = requireArguments().getParcelable("booking");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.booking_history_detail, container, false);


        // The view lookups, the listeners and the data binding below run on every creation,
        // restored or not.
        priceBreakdownLayout = rootView.findViewById(R.id.price_breakdown_layout);
        priceBreakdownParentLayout = rootView.findViewById(R.id.price_breakdown_parent_layout);
        cancellationParentLayout = rootView.findViewById(R.id.cancellation_parent_layout);
        pickupLocationTxt = rootView.findViewById(R.id.pickup_location_txt);
        destinationLocationTxt = rootView.findViewById(R.id.destination_location_txt);
        driverNameTxt = rootView.findViewById(R.id.driver_name_txt);
        driverImage = rootView.findViewById(R.id.driver_image);
        ratingBar = rootView.findViewById(R.id.rating_bar);
        driverInfoLayout = rootView.findViewById(R.id.driver_info_layout);
        customerPhoneLayout = rootView.findViewById(R.id.customer_phone_layout);
        tripInfoLayout = rootView.findViewById(R.id.trip_info_layout);
        leftIcon = rootView.findViewById(R.id.left_icon);
        unpaidImage = rootView.findViewById(R.id.unpaid_imgv_tag);
        mapView = rootView.findViewById(R.id.map_detail_view);
        titleTxt = rootView.findViewById(R.id.title_txt);
        cancelledAtTxt = rootView.findViewById(R.id.cancelled_at_txt);
        cancelledByTxt = rootView.findViewById(R.id.cancelled_by_txt);
        cancellationReasonTxt = rootView.findViewById(R.id.cancellation_reason_txt);
        customerPhoneTxt = rootView.findViewById(R.id.customer_phone_txt);
        timeTxt = rootView.findViewById(R.id.time_txt);
        distanceTxt = rootView.findViewById(R.id.distance_txt);
        amountTxt = rootView.findViewById(R.id.amount_txt);
        pickupTimeTxt = rootView.findViewById(R.id.pickup_time_txt);
        dropoffTimeTxt = rootView.findViewById(R.id.dropoff_time_txt);

        // Both calls read the view fields found just above, so they must come after the lookups.
        setClickListeners();
        populateViews();

        return rootView;
    }
}
