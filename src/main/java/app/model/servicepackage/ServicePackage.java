/*
 * Models a service package that can be built from a JSON object, from a Firebase DataSnapshot, or
 * from an Android Parcel. JSON fills every field, including the nested ServiceArea list. Firebase
 * fills all scalar fields except description. Both default the currency to "KWD". The Parcel path
 * carries only the seven string fields, in one fixed order shared with writeToParcel, so the areas
 * list does not cross a parcel.
 */
package app.model.servicepackage;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.BaseModel;
import app.data.json.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicePackage extends BaseModel implements Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them, and any change must be
     * made to both. areas is not read, so it stays null.
     */
    protected ServicePackage(Parcel in) {
        packageId = in.readString();
        packageName = in.readString();
        description = in.readString();
        price = in.readString();
        packageCurrency = in.readString();
        packagePhoto = in.readString();
        scheduledAt = in.readString();
    }

    /**
     * Lets Android rebuild packages from a Parcel through the protected constructor.
     */
    public static final Creator<ServicePackage> CREATOR = new Creator<ServicePackage>() {
        @Override
        public ServicePackage createFromParcel(Parcel in) {
            return new ServicePackage(in);
        }

        @Override
        public ServicePackage[] newArray(int size) {
            return new ServicePackage[size];
        }
    };

    /**
     * Filled only by the JSON constructor, and only when "areas" is an array. In every other case
     * it stays null rather than empty.
     */
    private ArrayList<ServiceArea> areas;

    private String packageId,packageName,description,price,packageCurrency;

    private String packagePhoto;

    private String scheduledAt;

    public ServicePackage(final JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            packageId = JsonUtils.getString(jsonObject,"id");
            // A missing name or price becomes "N/A" and a missing currency becomes "KWD", while
            // the other keys fall back to whatever getString returns.
            packageName = JsonUtils.getStringOrDefault(jsonObject,"name","N/A");
            description = JsonUtils.getString(jsonObject,"description");
            price = JsonUtils.getStringOrDefault(jsonObject,"price","N/A");
            packageCurrency = JsonUtils.getStringOrDefault(jsonObject,"currency","KWD");
            packagePhoto = JsonUtils.getString(jsonObject,"packagePhoto");
            scheduledAt = JsonUtils.getString(jsonObject, "scheduled_at");



            JSONArray areasJsonArray = JsonUtils.getJSONArray(jsonObject,"areas");

            if (areasJsonArray != null){
                areas = new ArrayList<>();

                for (int i = 0; i < areasJsonArray.length(); i++){
                    // optJSONObject gives null for an element that is not an object, and that null
                    // goes straight into the ServiceArea constructor.
                    areas.add(new ServiceArea(areasJsonArray.optJSONObject(i)));
                }
            }
        }
    }


    /**
     * A missing child leaves its field null, and description is never set here.
     */
    public ServicePackage(com.google.firebase.database.DataSnapshot snapshot){
        try {
            packageId = snapshot.hasChild("id") ? snapshot.child("id").getValue().toString() : null;
            packageName = snapshot.hasChild("name") ? snapshot.child("name").getValue().toString() : null;
            packagePhoto = snapshot.hasChild("packagePhoto") ? snapshot.child("packagePhoto").getValue().toString() : null;
            price = snapshot.hasChild("price") ? snapshot.child("price").getValue().toString() : null;

            if (snapshot.hasChild("scheduled_at")){
                scheduledAt = snapshot.child("scheduled_at").getValue().toString();
            }

            // Uses the same "KWD" fallback as the JSON constructor, so both sources agree when no
            // currency is given.
            packageCurrency = snapshot.hasChild("currency") ? snapshot.child("currency").getValue().toString() : "KWD";



        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        // No special objects are flattened, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageId);
        dest.writeString(packageName);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(packageCurrency);
        dest.writeString(packagePhoto);
        dest.writeString(scheduledAt);
    }
}
