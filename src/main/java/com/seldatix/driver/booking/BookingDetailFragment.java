/*
 * Shows one ride in full: customer photo, name, phone and rating, pickup and destination with
 * their times, trip figures chosen by status, and a map. The ride is also saved in the arguments,
 * so a dialog recreated by the system reads it back in onCreate before onCreateView fills the
 * views. The map view is driven by hand: onActivityCreated forwards create and resume and requests
 * the map, onMapReady draws a second later, and onDestroyView pauses and destroys it. The swipe
 * button reports to the listener, and the phone row offers a call or WhatsApp.
 */
package com.seldatix.driver.booking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.seldatix.driver.R;
import com.seldatix.driver.common.CircleTransformation;
import com.seldatix.driver.fragments.HomeFragment;
import com.seldatix.driver.whatsapp.WhatsAppHelper;
import com.seldatix.driver.slide_button.OnSwipeListener;
import com.seldatix.driver.slide_button.SwipeButton;

import app.dialog.fragment.OptionDialog;
import app.data.profile.Driver;
import app.model.ride.Customer;
import app.model.ride.Ride;
import app.keychain.KeyChainManager;
import app.ui.Utils;

public class BookingDetailFragment extends
        DialogFragment implements OnMapReadyCallback {

    /**
     * Set by the constructor or, after recreation, to the host activity in onCreate. Used for
     * colours, the contact dialog and starting the dialer.
     */
    Context context;
    private Ride bookingInfo;

    private ImageView customerImage;
    private TextView customerNameText;
    private TextView customerPhoneText;
    private TextView pickupLocationText;
    private ImageView backButton;
    private MapView mapView;

    /**
     * Null until onMapReady. showRouteOnMap runs only from there, so it always has a map.
     */
    private GoogleMap googleMap;

    private RatingBar customerRatingBar;
    private TextView titleText;
    private LinearLayout tripInfoLayout;

    private TextView timeText;
    private TextView distanceText;
    private TextView amountText;
    private TextView pickupTimeText;
    private TextView dropoffTimeText;
    private TextView destinationText;
    /**
     * Kept in a field so its own callbacks can close it.
     */
    private OptionDialog callDialog;
    private RelativeLayout phoneLayout;
    private SwipeButton swipeButton;

    /**
     * Null after recreation; a completed swipe then neither reports nor resets.
     */
    private DetailListener listener;


    /**
     * For the system, which recreates the dialog with the booking kept in its arguments and no
     * listener.
     */
    public BookingDetailFragment() {
    }

    /**
     * The ride also goes into the arguments under "booking", which is what lets onCreate restore
     * it on a recreated instance; this is why Ride has to be Parcelable.
     */
    @SuppressLint("ValidFragment")
    public BookingDetailFragment(Context context, Ride bookingInfo, DetailListener listener) {
        this.context = context;
        this.bookingInfo = bookingInfo;
        this.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putParcelable("booking", bookingInfo);
        setArguments(arguments);
    }

    /**
     * With a destination position, puts both pins on the map and animates the camera to the
     * smallest box holding them, with 100 pixels of padding; errors there are printed. Without
     * one, only the pickup pin is added and the camera centres on it at zoom 13. Either way, all
     * gestures are then switched off, so the map cannot be panned or zoomed.
     */
    private void showRouteOnMap() {
        if (bookingInfo.getDestination() != null && bookingInfo.getDestination().getLatLng() != null) {

            try {


                BitmapDescriptor pickupIcon = BitmapDescriptorFactory.fromResource(R.mipmap.pickup_location_icn);
                BitmapDescriptor dropoffIcon = BitmapDescriptorFactory.fromResource(R.mipmap.destination_location_icn);


                MarkerOptions pickupMarker = new MarkerOptions()
                        .position(bookingInfo.getOrigin().getLatLng()).icon(pickupIcon);

                MarkerOptions dropoffMarker = new MarkerOptions()
                        .position(bookingInfo.getDestination().getLatLng()).icon(dropoffIcon);


                Marker pickupPin = googleMap.addMarker(pickupMarker);
                Marker dropoffPin = googleMap.addMarker(dropoffMarker);


                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(pickupPin.getPosition());
                builder.include(dropoffPin.getPosition());

                LatLngBounds bounds = builder.build();

                // newLatLngBounds with padding throws if the map view has not been laid out yet;
                // the catch below absorbs that.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                googleMap.animateCamera(cu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            BitmapDescriptor pickupIcon = BitmapDescriptorFactory.fromResource(R.mipmap.pickup_location_icn);
            MarkerOptions pickupMarker = new MarkerOptions()
                    .position(bookingInfo.getOrigin().getLatLng()).icon(pickupIcon);

            googleMap.addMarker(pickupMarker);

            CameraPosition.Builder cameraPosition = new CameraPosition.Builder();

            cameraPosition.target(bookingInfo.getOrigin().getLatLng());
            cameraPosition.zoom(13);

            CameraPosition cameraPositionObject = cameraPosition.build();

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionObject);

            googleMap.animateCamera(cameraUpdate);
        }
        googleMap.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * Back closes the dialog. A completed swipe reports onSwipeCompleted and then returns the
     * button to its start; with no listener it stays swiped.
     */
    private void
    bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        swipeButton.setOnActiveListener(new OnSwipeListener() {
            @Override
            public void onActive() {
                if (listener != null) {
                    listener.onSwipeCompleted();
                    swipeButton.reset();
                }

            }
        });


        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactDialog(bookingInfo.getCustomer());
            }
        });


    }

    /**
     * Each block has its own try, so a missing piece, such as no customer, leaves only its own
     * views unfilled while the rest still load.
     */
    private void populateViews() {


        try {
            customerPhoneText.setText(bookingInfo.getCustomer().phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {


            backButton.setImageResource(
                    R.drawable.icz_back25x25);

            titleText.setText(getString(R.string.booking_detail));
            pickupLocationText.setText(bookingInfo.getOrigin().getAddress());

            // A null or empty address shows the unnamed-location text in gray instead.
            if (bookingInfo.getDestination() != null && bookingInfo.getDestination().getAddress() != null
                    && !bookingInfo.getDestination().getAddress().equalsIgnoreCase("")) {
                destinationText.setText(bookingInfo.getDestination().getAddress());
                destinationText.setTextColor(context.getResources().getColor(R.color.textFontColor));

            } else {
                destinationText.setText(R.string.unnamed_location);
                destinationText.setTextColor(context.getResources().getColor(R.color.colorGray));

            }

            customerNameText.setText(
                    String.format("%s %s", bookingInfo.getCustomer().firstName, bookingInfo.getCustomer().lastName));
            // The rating goes through its text form: 4.5 becomes "4.5" and then 4.5f. If parsing
            // fails, the exception ends this block after the name has already been set.
            customerRatingBar.setRating(Float.parseFloat(bookingInfo.getCustomer().rating + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Picasso loads asynchronously. The progress drawable shows meanwhile, the male avatar
            // shows on failure, and the loaded image is cut to a circle.
            RequestCreator requestCreator = Picasso.get().load(bookingInfo.getCustomer().imageUrl);

            requestCreator.error(R.drawable.icz_avatar_male_25x25);
            requestCreator.placeholder(R.drawable.progress_animation);
            requestCreator.transform(new CircleTransformation());
            requestCreator.into(customerImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A missing pickup or drop-off record hides its time field instead of leaving the
            // layout's text.
            if (bookingInfo.getPickup() != null) {
                pickupTimeText.setText(Utils.formatIsoDateTime(bookingInfo.getPickup().getTime()));
            } else {
                pickupTimeText.setVisibility(View.GONE);
            }

            if (bookingInfo.getDropoff() != null) {

                dropoffTimeText.setText(Utils.formatIsoDateTime(bookingInfo.getDropoff().getTime()));
            } else {
                dropoffTimeText.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // Status, compared case-insensitively against the BookingStatus names, decides the
            // trip figures. While a ride is accepted, arrived or picked up they are hidden. Once
            // it is dropped off they show time, distance and total bill with currency. A cancelled
            // ride shows zero fallbacks and a red cancelled label, and any other status leaves the
            // layout's own visibility.
            if (bookingInfo.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.accepted.toString()) ||
                    bookingInfo.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.arrived.toString()) ||
                    bookingInfo.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.pickedUp.toString())) {
                tripInfoLayout.setVisibility(View.GONE);
            } else if (bookingInfo.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.dropedOff.toString())) {
                tripInfoLayout.setVisibility(View.VISIBLE);

                // Trip time goes through Utils.formatMinutes before its unit; distance and bill
                // are shown as stored.
                timeText.setText(String.format("%s %s", Utils.formatMinutes(bookingInfo.getTransaction().getTripInfo().getTripTime().getValue()), bookingInfo.getTransaction().getTripInfo().getTripTime().getUnit()));
                distanceText.setText(String.format("%s %s", bookingInfo.getTransaction().getTripInfo().getDistance().getValue(), bookingInfo.getTransaction().getTripInfo().getDistance().getUnit()));
                amountText.setText(String.format("%s %s", bookingInfo.getTransaction().getFareBreakup().getTotalBill().getValue(), bookingInfo.getTransaction().getCurrency()));
            } else if (bookingInfo.getStatus().equalsIgnoreCase(HomeFragment.BookingStatus.cancelled.toString())) {
                tripInfoLayout.setVisibility(View.VISIBLE);

                timeText.setText(getString(R.string.fallback_zero_min));
                distanceText.setText(getString(R.string.fallback_zero_km));
                amountText.setTextColor(Color.RED);
                amountText.setText(R.string.cancelled);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the contact choice from the customer's number and whether WhatsApp is installed.
     * onConfirm only closes it. onCancel loads the stored driver and shares through WhatsApp with
     * the driver's full name; on error it prints and leaves the dialog open. onDismiss opens the
     * dialer with tel:<number>. The dialog cannot be cancelled except through its own options.
     */
    private void showContactDialog(final Customer customer) {
        callDialog = new OptionDialog(
                context, customer.phoneNumber, WhatsAppHelper.isInstalled(context), new OptionDialog.OptionListener() {
            @Override
            public void onConfirm() {
                callDialog.dismiss();
            }

            @Override
            public void onCancel() {

                try {
                    Driver driver = KeyChainManager.getDriverDetails(context);
                    WhatsAppHelper.share(context, customer.phoneNumber, driver.getFullName().getFullName());
                    callDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDismiss() {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + customer.phoneNumber));
                context.startActivity(intent);
                callDialog.dismiss();
            }
        });
        callDialog.setCancelable(false);
        callDialog.show();
    }

    /**
     * Keeps the map and draws one second later through a Handler on the calling thread. By then
     * the map view is normally laid out, which newLatLngBounds needs.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                showRouteOnMap();
            }
        }, 1000);
    }


    /**
     * The MapView gets its lifecycle calls by hand. onCreate receives null, so no saved map state
     * is restored. getMapAsync then calls back onMapReady on this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);

    }

    /**
     * Ends the map lifecycle started in onActivityCreated, pausing before destroying, ahead of the
     * view's release.
     */
    @Override
    public void onDestroyView() {
        mapView.onPause();
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Style is set before super.onCreate, as in the banner. A null context marks a recreated
     * instance, since only the constructor with arguments sets it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        android.R.style.Theme_Material_Light_NoActionBar_Fullscreen :
                        android.R.style.Theme_DeviceDefault_Light_NoActionBar);

        super.onCreate(savedInstanceState);
        if (context == null) {
            // recreated by the system: the host and the booking kept in the arguments
            context = requireActivity();
            bookingInfo = requireArguments().getParcelable("booking");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booking_detail, container, false);

        // Views are looked up on every creation, restored or not.
        pickupLocationText = (TextView) view.findViewById(R.id.pickup_location_txt);
        destinationText = (TextView) view.findViewById(R.id.destination_location_txt);
        customerNameText = (TextView) view.findViewById(R.id.customer_namex_txt);
        customerImage = (ImageView) view.findViewById(R.id.customer_image);
        customerRatingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        tripInfoLayout = (LinearLayout) view.findViewById(R.id.trip_info_layout);
        backButton = (ImageView) view.findViewById(R.id.left_icon);
        mapView = (MapView) view.findViewById(R.id.map_detail_view);
        titleText = (TextView) view.findViewById(R.id.title_txt);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.customer_phone_layout);
        customerPhoneText = (TextView) view.findViewById(R.id.customer_phone_txt);
        timeText = (TextView) view.findViewById(R.id.time_txt);
        distanceText = (TextView) view.findViewById(R.id.distance_txt);
        amountText = (TextView) view.findViewById(R.id.amount_txt);
        pickupTimeText = (TextView) view.findViewById(R.id.pickup_time_txt);
        dropoffTimeText = (TextView) view.findViewById(R.id.dropoff_time_txt);
        swipeButton = (SwipeButton) view.findViewById(R.id.swipe_to_cancel);
        // Both need the views found above. populateViews also needs context and bookingInfo, which
        // onCreate has already set on a recreated instance.
        bindListeners();
        populateViews();
        return view;
    }

    /**
     * Implemented by the host to act on a completed swipe of the swipe_to_cancel button.
     */
    public interface DetailListener {
        void onSwipeCompleted();
    }
}
