/*
 * Models a booking or order for the driver app, filled from a Firebase DataSnapshot, from a server
 * JSON object, or from a Parcel. Each source fills its own subset of fields. The snapshot path
 * takes status, places, people, fare and route; the JSON path adds the pickup and dropoff stops,
 * cancellation, amounts and order items; the Parcel path restores only the strings and the two
 * places. onEvent moves the status forward through advanceStatus, and the getters and setters
 * expose the rest.
 */
package app.model.ride;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.address.Address;
import app.data.address.Store;
import app.data.cancel.CancellationDetails;
import app.data.fare.TripFare;
import app.data.json.JsonUtils;
import app.model.BaseModel;
import app.model.order.OrderItem;
import app.model.servicepackage.ServicePackage;
import model.place.Place;

public class Ride extends BaseModel implements Parcelable {

    private String rideType;
    private String bookingId;
    private String updatedAt;
    private String createdAt;
    private String status;
    private String promoCode;
    private String rating;
    private Place destination;
    private Place origin;
    private Driver driver;
    private Customer customer;
    private TripFare transaction;
    private RideStop pickup;
    private RideStop dropoff;
    private CancellationDetails cancellation;
    private RouteModel routeModel;
    private ArrayList<OrderItem> orderDetails;
    private String name;
    private String phone;

    /**
     * Package-private amount and contact strings, set only when the JSON has the matching key and
     * carried through the parcel.
     */
    String estimatedTotalAmount;
    String driverAmount;
    String specialRequest;
    String phoneNumber;
    String customerName;
    String totalAmount;
    String paymentMode;
    private String note;

    /**
     * valueOf matches these constant names exactly when "bookingType" is parsed, so their
     * lower-case spelling is part of the input format.
     */
    public enum BookingType {
        order, booking
    }

    /**
     * This constructor runs BaseModel(), so placeholder is true even when the snapshot holds data.
     */
    public Ride(DataSnapshot snapshot) {


        // Each child is guarded by hasChild, but a throw from a nested constructor ends the try
        // and leaves every later field unset; e.g. a failure while building the destination Place
        // leaves origin, transaction and routeModel null.
        try {
            if (snapshot.hasChild("ride_type")) {
                rideType = snapshot.child("ride_type").getValue().toString();
            }
            if (snapshot.hasChild("bookingId")) {
                bookingId = snapshot.child("bookingId").getValue().toString();
            }
            if (snapshot.hasChild("updated_at")) {
                updatedAt = snapshot.child("updated_at").getValue().toString();
            }
            if (snapshot.hasChild("created_at")) {
                createdAt = snapshot.child("created_at").getValue().toString();
            }
            if (snapshot.hasChild("status")) {
                status = snapshot.child("status").getValue().toString();
            }
            if (snapshot.hasChild("vehicle")) {
                new Vehicle(snapshot.child("vehicle"));
            }
            if (snapshot.hasChild("driver")) {
                driver = new Driver(snapshot.child("driver"));
            }
            if (snapshot.hasChild("customer")) {
                customer = new Customer(snapshot.child("customer"));
            }
            if (snapshot.hasChild("destination")) {
                destination = new Place(snapshot.child("destination"));
            }
            if (snapshot.hasChild("origin")) {
                origin = new Place(snapshot.child("origin"));
            }

            if (snapshot.hasChild("transaction")) {
                transaction = new TripFare(snapshot.child("transaction"));
            }
            if (snapshot.hasChild("vehicle_location")) {
                new VehicleLocation(snapshot.child("vehicle_location"));
            }


            if (snapshot.hasChild("route_model")) {
                routeModel = new RouteModel(snapshot.child("route_model"));

            }

            if (snapshot.hasChild("packagedata")) {
                ServicePackage servicePackage = new ServicePackage(snapshot.child("packagedata"));

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Ride(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {

            rideType = JsonUtils.getString(jsonObject, "ride_type");

            // "type" wins over "ride_type" when both are present, e.g. ride_type "car" with type
            // "food" gives rideType "food".
            if(jsonObject.has("type")){
                rideType = JsonUtils.getString(jsonObject, "type");
            }
            // The JSON id key is "_id", unlike "bookingId" in the snapshot.
            bookingId = JsonUtils.getString(jsonObject, "_id");
            updatedAt = JsonUtils.getString(jsonObject, "updated_at");
            createdAt = JsonUtils.getString(jsonObject, "created_at");
            status = JsonUtils.getString(jsonObject, "status");
            new Vehicle(JsonUtils.getJSONObject(jsonObject, "vehicle"));
            // Driver, customer, origin, transaction and cancellation are built whether or not
            // their key exists. Each nested constructor receives what getJSONObject returns and,
            // through BaseModel, becomes a placeholder if that is null.
            driver = new Driver(JsonUtils.getJSONObject(jsonObject, "driver"));
            customer = new Customer(JsonUtils.getJSONObject(jsonObject, "customer"));
            origin = new Place(JsonUtils.getJSONObject(jsonObject, "origin"));
            transaction = new TripFare(JsonUtils.getJSONObject(jsonObject, "transaction"));
            cancellation = new CancellationDetails(JsonUtils.getJSONObject(jsonObject, "cancellation"));

            new VehicleLocation(JsonUtils.getJSONObject(jsonObject, "vehicle_location"));

            // The optional keys below are checked with has() first, so an absent key leaves its
            // field null rather than taking whatever JsonUtils would return.
            if (jsonObject.has("promocode")) {
                promoCode = JsonUtils.getString(jsonObject, "promocode");
            }
            if (jsonObject.has("rating")) {
                rating = JsonUtils.getString(jsonObject, "rating");
            }

            if (jsonObject.has("destination")) {
                destination = new Place(JsonUtils.getJSONObject(jsonObject, "destination"));
            }
            if (jsonObject.has("pickup")) {
                pickup = new RideStop(JsonUtils.getJSONObject(jsonObject, "pickup"));
            }
            if (jsonObject.has("dropoff")) {
                dropoff = new RideStop(JsonUtils.getJSONObject(jsonObject, "dropoff"));
            }
            if (jsonObject.has("route_model")) {
                routeModel = new RouteModel(JsonUtils.getJSONObject(jsonObject, "route_model"));
            }
            if (jsonObject.has("route")) {
                RouteData routeData = new RouteData(JsonUtils.getJSONObject(jsonObject, "route"));
            }

            if (jsonObject.has("estimated_total_amount")) {
                estimatedTotalAmount = JsonUtils.getString(jsonObject, "estimated_total_amount");
            }
            if (jsonObject.has("driver_amount")) {
                driverAmount = JsonUtils.getString(jsonObject, "driver_amount");
            }

            try {
                // valueOf accepts only "order" or "booking" exactly, and a missing key defaults to
                // "booking". Any other text, such as "Order", throws IllegalArgumentException,
                // which is caught so the rest of the object still parses.
                BookingType type = BookingType.valueOf(JsonUtils.getStringOrDefault(jsonObject, "bookingType", "booking"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsonObject.has("specialRequest"))
                specialRequest = JsonUtils.getString(jsonObject, "specialRequest");
            if (jsonObject.has("customerName"))
                customerName = JsonUtils.getString(jsonObject, "customerName");
            if (jsonObject.has("phoneNumber"))
                phoneNumber = JsonUtils.getString(jsonObject, "phoneNumber");
            if (jsonObject.has("totalAmount"))
                totalAmount = JsonUtils.getString(jsonObject, "totalAmount");
            if (jsonObject.has("payment_mode"))
                paymentMode = JsonUtils.getString(jsonObject, "payment_mode");

            //store object
            if (jsonObject.has("store")) {
                Store store = new Store(JsonUtils.getJSONObject(jsonObject, "store"));
            }
            //addressDetail object
            if (jsonObject.has("addressDetail")) {
                Address address = new Address(JsonUtils.getJSONObject(jsonObject, "addressDetail"));
            }


            if (jsonObject.has("orderDetails")) {
                JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "orderDetails");
                // orderDetails is created only for a present array; a non-object entry becomes a
                // placeholder OrderItem because optJSONObject returns null for it.
                if (jsonArray != null) {
                    orderDetails = new ArrayList<>();
                    for (int c = 0; c < jsonArray.length(); ++c) {
                        OrderItem item = new OrderItem(jsonArray.optJSONObject(c));
                        orderDetails.add(item);
                    }
                }
            }

            //packagedata object
            if (jsonObject.has("packagedata")) {
                ServicePackage servicePackage = new ServicePackage(JsonUtils.getJSONObject(jsonObject, "packagedata"));
            }

            if (jsonObject.has("name")) {
                name = JsonUtils.getString(jsonObject, "name");
            }

            if (jsonObject.has("phone")) {
                phone = JsonUtils.getString(jsonObject, "phone");
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. Driver, customer, transaction, stops, cancellation,
     * routeModel and orderDetails are not parceled, so they are null here, and placeholder is true
     * through BaseModel().
     */
    protected Ride(Parcel in) {
        rideType = in.readString();
        bookingId = in.readString();
        updatedAt = in.readString();
        createdAt = in.readString();
        status = in.readString();
        promoCode = in.readString();
        rating = in.readString();
        destination = in.readParcelable(Place.class.getClassLoader());
        origin = in.readParcelable(Place.class.getClassLoader());
        estimatedTotalAmount = in.readString();
        driverAmount = in.readString();
        name = in.readString();
        phone = in.readString();

        customerName = in.readString();
        specialRequest = in.readString();
        phoneNumber = in.readString();
        totalAmount = in.readString();
        paymentMode = in.readString();
        note = in.readString();
    }

    /**
     * Lets Android rebuild single Rides and Ride arrays from a Parcel.
     */
    public static final Creator<Ride> CREATOR = new Creator<Ride>() {
        @Override
        public Ride createFromParcel(Parcel in) {
            return new Ride(in);
        }

        @Override
        public Ride[] newArray(int size) {
            return new Ride[size];
        }
    };

    /**
     * Maps the status case-insensitively: "preparing" becomes "arrived", "pickup" becomes
     * "pickedUp", and "arrive" or "delivered" becomes "dropedOff". status must be non-null here,
     * since equalsIgnoreCase is called on it.
     */
    private void advanceStatus() {
        // statuses without a next step are left unchanged
        String nextStatus;

        if (status.equalsIgnoreCase("preparing"))
            nextStatus = "arrived";
        else if (status.equalsIgnoreCase("pickup"))
            nextStatus = "pickedUp";
        else if (status.equalsIgnoreCase("arrive") || status.equalsIgnoreCase("delivered"))
            nextStatus = "dropedOff";
        else
            return;

        this.status = nextStatus;
    }

    public CancellationDetails getCancellation() {
        return cancellation;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RideStop getDropoff() {
        return dropoff;
    }

    public RideStop getPickup() {
        return pickup;
    }

    public String getStatus() {
        return status;
    }

    public String getBookingId() {
        return bookingId;
    }

    public Customer getCustomer() {
        return customer;
    }

    public Place getDestination() {
        return destination;
    }

    public Driver getDriver() {
        return driver;
    }

    public Place getOrigin() {
        return origin;
    }

    public RouteModel getRouteModel() {
        return routeModel;
    }

    public TripFare getTransaction() {
        return transaction;
    }

    /**
     * Only BookingType.order moves the status forward; booking or null leaves it unchanged. For
     * example, order on "PICKUP" gives "pickedUp", and a second call keeps "pickedUp" because it
     * has no next step.
     */
    public void onEvent(BookingType type) {
        if (type == BookingType.order) {
            advanceStatus();
        }
    }

    /**
     * note has no getter and no JSON source; it leaves this object only through the parcel.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public void setRouteModel(RouteModel routeModel) {
        this.routeModel = routeModel;
    }

    /**
     * The write order here must match the read order in Ride(Parcel). destination and origin are
     * written as Parcelables with the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rideType);
        dest.writeString(bookingId);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeString(status);
        dest.writeString(promoCode);
        dest.writeString(rating);
        dest.writeParcelable(destination, flags);
        dest.writeParcelable(origin, flags);
        dest.writeString(estimatedTotalAmount);
        dest.writeString(driverAmount);
        dest.writeString(name);
        dest.writeString(phone);

        dest.writeString(customerName);
        dest.writeString(specialRequest);
        dest.writeString(phoneNumber);
        dest.writeString(totalAmount);
        dest.writeString(paymentMode);
        dest.writeString(note);
    }


}
