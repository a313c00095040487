/*
 * Watches the Firebase Realtime Database list driverUpdateLocation/<driverId>/requestQueue and
 * shows each pending ride request to the driver, one at a time. Children with status "pending"
 * become BookingInfo entries in a local FIFO queue. manageQueue takes the next one and shows a
 * BookingConfirmationDialog on the UI thread, and accept or reject posts to PostRequestApi and
 * reports to the BookingListener. The busy flag is set while a popup is up and cleared on
 * dismissal or on an empty queue, and it decides whether a new arrival starts processing.
 * setLocation must have supplied a location before an accept, and release detaches the database
 * listener.
 */
package com.seldatix.driver.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.dialog.listener.ConfirmListener;
import app.logging.Logger;
import app.model.ride.Ride;
import app.remote.api.PostRequestApi;
import app.ui.Utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.seldatix.driver.R;
import com.seldatix.driver.booking.BookingConfirmationDialog;
import com.seldatix.driver.common.BookingInfo;

import java.util.LinkedList;

import org.json.JSONObject;

public class RideRequestManager {

    /**
     * FIFO of waiting requests; onChildAdded keeps booking ids unique in it, and the one on screen
     * has already been removed.
     */
    private LinkedList<BookingInfo> requestQueue;
    private Context context;
    /**
     * Non-null only while a confirmation dialog is up; popupBookingId keeps the id it was built
     * for.
     */
    private BookingConfirmationDialog popup;
    private String popupBookingId;
    /**
     * True from the start of manageQueue until the popup is dismissed or the queue is found empty;
     * while true, new arrivals only enqueue.
     */
    private boolean busy = false;
    private String driverId;
    private DatabaseReference dbRef;
    private ChildEventListener queueListener;
    /**
     * Null until setLocation is called; an accept then throws inside the JSON try, and the request
     * goes out without latitude and longitude.
     */
    private LatLng location;
    private BookingListener listener;

    public RideRequestManager(Context context, String driverUserName, BookingListener listener) {
        this.driverId = driverUserName;
        this.context = context;
        this.listener = listener;

        // Listening starts in the constructor, so requests can arrive as soon as the object
        // exists.
        init();
    }

    /**
     * Starts tracking ride requests
     */
    private void init() {
        // init the queue
        requestQueue = new LinkedList<>();
        createRequestQueue();
    }

    private void createRequestQueue() {
        Logger.error("QJUG_XXX  createRequestQueue IN");

        //firebase => driverUpdateLocation==>UserName==>requestQueue
        dbRef = FirebaseDatabase.getInstance().getReference("driverUpdateLocation/" + driverId + "/requestQueue");
        // Firebase calls onChildAdded once for each existing child when the listener is attached,
        // then once for each new one.
        queueListener = new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error("WFB onCancelled [ChildEventListener] databaseError " + databaseError);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Logger.error("WFB onChildChanged [ChildEventListener] dataSnapshot " + dataSnapshot + " s " + s);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                Logger.error("WFB onChildMoved  [ChildEventListener] dataSnapshot " + dataSnapshot + " s " + s);
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Logger.error("QJUG_XXX  onChildAdded [ChildEventListener] dataSnapshot " + dataSnapshot + " s " + s);
                // add it to queue
                try{
                    // A child without "status" makes getValue() null; toString then throws, the
                    // outer catch prints it, and the child is ignored.
                    String req_status=dataSnapshot.child("status").getValue().toString();
                    if(!req_status.equalsIgnoreCase("")){
                        // Only "pending", in any case, is queued; any other status is ignored
                        // here.
                        if (req_status.equalsIgnoreCase("pending")) {
                            try {
                                BookingInfo info = new BookingInfo(dataSnapshot);
                                boolean isAlreadyAdded = false;
                                // Linear scan by booking id: with the queue [A, B], a second A
                                // returns at once and leaves the queue unchanged.
                                for (int i = 0; i < requestQueue.size(); i++) {
                                    if (info.getBookingId().equalsIgnoreCase(requestQueue.get(i).getBookingId())) {
                                        isAlreadyAdded=true;
                                        break;
                                    }
                                }
                                if (isAlreadyAdded) {
                                    Logger.error("WAR ALREADY ADDED , NOTHING HAPPEN, RETURNING.....!!!!");
                                    return;
                                }
                                requestQueue.add(info);
                                // When a popup is already up, the new entry just waits in the
                                // queue.
                                if (!busy) {
                                    manageQueue();
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                Logger.error(e.getMessage() + "QJUG_XXX At showAlertOnMainThread(...) of Utils");
                            }

                        }
                    }
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // dismiss the current popup
                Logger.error("QJUG_XXX onChildRemoved  [ChildEventListener]  dataSnapshot " + dataSnapshot);
                // A request still waiting leaves the queue. Any other removal closes the popup
                // only if it shows that booking (or none shows), and clears busy. The queue is not
                // advanced here, so waiting requests stay until the next arrival or API result.
                for (int i = 0; i < requestQueue.size(); i++) {
                    if (requestQueue.get(i).getBookingId().equalsIgnoreCase(dataSnapshot.getKey())) {
                        requestQueue.remove(i);
                        return;
                    }
                }
                if (popup == null || dataSnapshot.getKey().equalsIgnoreCase(popupBookingId)) {
                    dismissPopup();
                }
            }
        };


        // The same listener instance is kept in queueListener so that release can detach it.
        dbRef.addChildEventListener(queueListener);


    }

    /**
     * Synchronized with showPopup on this instance, so the flag and queue updates of the two do
     * not interleave.
     */
    private synchronized void manageQueue() {
        Logger.error("manageQueue IN ");
        busy = true;
        try {

            if (requestQueue.isEmpty()) {
                busy = false;
                return;
            }
            final BookingInfo bookingInfo = requestQueue.removeFirst();

            // Entries whose active flag is set are dropped and the next one is taken by recursion;
            // with [X active, Y not], X is discarded and Y is shown.
            if (!bookingInfo.active) {


                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            showPopup(bookingInfo);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Nothing shows, so the next arrival may process the queue again.
                            popup = null;
                            busy = false;
                        }
                    }
                });

            }else {
                manageQueue();
            }


        } catch (Exception e) {
            e.printStackTrace();
            busy = false;
        }


    }

    private synchronized void showPopup(final BookingInfo bookingInfo) {


        // If a popup is already up, nothing is shown for this booking, which has already left the
        // queue.
        if (popup == null) {
            // Set before the dialog is built so that onChildRemoved can match a removed child
            // against it.
            popupBookingId = bookingInfo.getBookingId();
            popup = new BookingConfirmationDialog(context, bookingInfo, new BookingConfirmationDialog.ConfirmationListener() {
                @Override
                public void onReject() {
                    hitAcceptRejectAPI(bookingInfo.getBookingId(), BookingAction.rejected.toString());
                }

                @Override
                public void onAccept() {
                    hitAcceptRejectAPI(bookingInfo.getBookingId(), BookingAction.accepted.toString());

                }


            });

            // Not cancelable: the dialog goes away only through accept, reject or removal of its
            // child from the database.
            if (!popup.isShowing()) {
                popup.setCancelable(false);
                popup.show();
            }


        } else {
            Logger.error("Unexpected CASE, POPUP NOT CREATED");
        }
    }

    /**
     * busy is cleared even when no popup exists, so this also resets the flag on its own.
     */
    private void dismissPopup() {
        Logger.error("acceptRejectPopup = NULL? " + (popup == null));
        if (popup != null) {
            popup.dismiss();
            popup = null;
            Logger.error("acceptRejectPopup DISMISSED and null");
        }
        busy = false;
    }

    /**
     * Sends {"booking_id", "status"} and, for an accept, "latitude" and "longitude";
     * onRequestStarted fires before the send.
     */
    private void hitAcceptRejectAPI(String bookingId, final String status) {
        final ProgressDialog progressDialog = Utils.showProgressDialog(context, context.getString(R.string.preparing_req), context.getString(R.string.wait));
        JSONObject jsonObject= new JSONObject();
        try{
            if (listener != null) {
                listener.onRequestStarted();
            }
            jsonObject.put("booking_id",bookingId);
            jsonObject.put("status",status);

            // The status strings are the enum names, "accepted" and "rejected".
            if(status.equalsIgnoreCase(BookingAction.accepted.toString())) {
                jsonObject.put("latitude", location.latitude);
                jsonObject.put("longitude", location.longitude);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        PostRequestApi api =new PostRequestApi(context);
        // If send returns false, only the progress dialog closes; the popup stays up and busy
        // stays true.
        if(!api.send(jsonObject,new PostRequestApi.ResultCallback() {
            @Override
            public void onFailure(Exception e) {
                // onFailed is called only after the driver confirms the dialog; the popup is left
                // up and the queue does not advance.
                Utils.showConfirmDialogOnMainThread(context, false, e.getMessage(), new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });

                progressDialog.dismiss();

            }

            @Override
            public void onError(Exception e) {
                Logger.error(e.getMessage());
                Logger.error("onFailure In hitAcceptRejectAPI");
                // A request failure drops this request and moves straight on to the next queued one.
                try{
                    dismissPopup();
                    manageQueue();
                }catch(Exception ex) {
                    ex.printStackTrace();
                    Logger.error("Exception In hitAcceptRejectAPI "+ex.toString());
                }
                Utils.showAlert(context, e.getMessage());
                progressDialog.dismiss();

            }

            @Override
            public void onSuccess(Ride result) {
                progressDialog.dismiss();
                // Dismissing first clears busy, so the manageQueue call at the end can show the
                // next request.
                dismissPopup();

                // accept or reject
                if (status.equalsIgnoreCase(BookingAction.accepted.toString())) {
                    try {
                        if (listener != null) {
                            listener.onAccepted(result);
                        }
                        // After an accept all waiting requests are dropped, so the closing
                        // manageQueue finds the queue empty and only clears busy.
                        if (requestQueue != null) {
                            requestQueue.clear();
                        }

                    }catch(Exception ex){
                        ex.printStackTrace();
                        Logger.error("Exception In hitAcceptRejectAPI onSuccess block "+ex.toString());
                    }
                } else if (status.equalsIgnoreCase(BookingAction.rejected.toString())) {
                    // reject
                    try {
                        if (listener != null) {
                            listener.onRejected();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                        Logger.error("Exception In hitAcceptRejectAPI onSuccess block "+ex.toString());
                    }

                }
                // ask to queue manager to process next
                manageQueue();

            }
        }))
            progressDialog.dismiss();
    }

    /**
     * This method should be called to release firebase listener
     */
    public void release() {
        // Arrivals stop after this; entries already in the queue stay there but are no longer
        // shown.
        dbRef.removeEventListener(queueListener);
        dismissPopup();
    }

    /**
     * Updates the driver's location sent with a booking acceptance
     */
    public void setLocation(LatLng location) {
        // Only the last value is kept, and it is read at the moment an accept is sent.
        this.location = location;
    }

    /**
     * toString gives the lowercase names sent as the status field.
     */
    public enum BookingAction {
        accepted, rejected
    }

    /**
     * onRequestStarted comes before each send, onAccepted carries the returned Ride, and onFailed
     * comes after the failure dialog is confirmed.
     */
    public interface BookingListener {
        void onAccepted(Ride ride);

        void onRejected();

        void onFailed();

        void onRequestStarted();
    }

}
