/*
 * Holds a saved place with its coordinates and address, filled from one of three sources and made
 * Parcelable so an instance can be written to a Parcel and rebuilt from it. writeToParcel and the
 * Parcel constructor have to handle the fields in the same order, because a Parcel stores values
 * in sequence with no field names. getLatLng hands out a map LatLng only when both stored
 * coordinates look set, which lets callers treat a place whose read failed as having no position.
 */
package model.place;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.BaseModel;

import app.data.json.JsonUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;

/**
 * Built from a server JSON object, a DataSnapshot snapshot or a Parcel. Only the Parcel path restores every
 * field, including the four track-place flags.
 */
public class Place extends BaseModel implements Parcelable {

    /**
     * The snapshot constructor sets only latitude, longitude and address, so in such a place this
     * and every other string field stay null.
     */
    private String placeId;
    private String customerId;
    private double latitude;
    private double longitude;
    private String address;
    private String category;
    private String updatedAt;
    private String createdAt;
    private String title;

    // extra field for track place
    boolean isFavorite = false;
    /**
     * Together with isFavorite, these flags start false in JSON and snapshot places, and of the
     * three constructors only the Parcel one reads values for them.
     */
    boolean isHomeAvailable = false;
    boolean isWorkAvailable = false;
    boolean isOtherPlacesAvailable = false;

    public Place(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            placeId = JsonUtils.getString(jsonObject, "_id");
            customerId = JsonUtils.getString(jsonObject, "customer_id");
            latitude = JsonUtils.getDouble(jsonObject, "latitude");
            longitude = JsonUtils.getDouble(jsonObject, "longitude");
            address = JsonUtils.getString(jsonObject, "address");
            category = JsonUtils.getString(jsonObject, "category");
            updatedAt = JsonUtils.getString(jsonObject, "updated_at");
            createdAt = JsonUtils.getString(jsonObject, "created_at");
            title = JsonUtils.getString(jsonObject, "title");
        }
    }

    /**
     * Reads three children by name and turns each value into a string first, so a coordinate
     * stored either as a number or as a numeric string parses to the same double.
     */
    public Place(DataSnapshot dataSnapshot) {
        // One try covers all three reads: a missing child gives a null value whose toString
        // throws, and a bad number makes parseDouble throw, so that field and every later one keep
        // their defaults; a missing longitude, for example, leaves longitude at 0.0 and address
        // null.
        try {
            latitude = Double.parseDouble(dataSnapshot.child("latitude").getValue().toString());
            longitude = Double.parseDouble(dataSnapshot.child("longitude").getValue().toString());
            address = dataSnapshot.child("address").getValue().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns null when either coordinate is exactly 0 or NaN. For example, (0.0, 32.5) gives
     * null, which also covers a DataSnapshot read that failed and left 0.0.
     */
    public LatLng getLatLng() {
        if (latitude == 0 || longitude == 0 || Double.isNaN(latitude) || Double.isNaN(longitude))
            return null;
        else return new LatLng(latitude, longitude);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving one read or write
     * shifts every value after it into the wrong field.
     */
    protected Place(Parcel in) {
        placeId = in.readString();
        customerId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        category = in.readString();
        updatedAt = in.readString();
        createdAt = in.readString();
        title = in.readString();
        isFavorite = in.readByte() != 0;     //isFavorite == true if byte != 0
        isHomeAvailable = in.readByte() != 0;     //isHomeAvailable == true if byte != 0
        isWorkAvailable = in.readByte() != 0;     //isWorkAvailable == true if byte != 0
        isOtherPlacesAvailable = in.readByte() != 0;     //isOtherPlacesAvailable == true if byte != 0
    }

    /**
     * The Android framework calls createFromParcel to rebuild a Place and newArray to make arrays
     * of them, so Parcelable classes have to expose this field.
     */
    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Returns 0 because the written data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings can be written here, and readString on the other side gives them back as
        // null.
        dest.writeString(placeId);
        dest.writeString(customerId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeString(category);
        dest.writeString(updatedAt);
        dest.writeString(createdAt);
        dest.writeString(title);
        dest.writeByte((byte) (isFavorite?1:0));     //if isFavorite == true, byte == 1
        dest.writeByte((byte) (isHomeAvailable?1:0));     //if isHomeAvailable == true, byte == 1
        dest.writeByte((byte) (isWorkAvailable?1:0));     //if isWorkAvailable == true, byte == 1
        dest.writeByte((byte) (isOtherPlacesAvailable?1:0));     //if isOtherPlacesAvailable == true, byte == 1
    }

    /**
     * Returns the raw value, 0.0 when never set, whereas getLatLng filters that case out.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // Most fields are labelled with their JSON key names instead of the Java names, and null
        // strings show up as 'null'.
        return "APlace{" +
                "_id='" + placeId + '\'' +
                ", customer_id='" + customerId + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", category='" + category + '\'' +
                ", updated_at='" + updatedAt + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", title='" + title + '\'' +
                ", isFavoritePlace=" + isFavorite +
                ", isHomeAvailable=" + isHomeAvailable +
                ", isWorkAvailable=" + isWorkAvailable +
                ", isOtherPlacesAvailable=" + isOtherPlacesAvailable +
                '}';
    }
}
