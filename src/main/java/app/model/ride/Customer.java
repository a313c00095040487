/*
 * Holds the customer shown on a ride, filled from a Firebase DataSnapshot or from JSON, with
 * getFullName joining the two name parts.
 */
package app.model.ride;

import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.model.BaseModel;

public class Customer extends BaseModel
{
    public String customerId;
    public String firstName;
    public String lastName;
    public String imageUrl;
    public String phoneNumber;
    public String rating;

    public Customer(DataSnapshot snapshot) {



        // Fields are read in order. A missing child has a null value, so toString throws and the
        // catch stops at that point; e.g. a missing "last_name" keeps customerId and firstName but
        // leaves the four later fields null.
        try {
            customerId = snapshot.child("id").getValue().toString();
            firstName = snapshot.child("first_name").getValue().toString();
            lastName = snapshot.child("last_name").getValue().toString();
            imageUrl= snapshot.child("image_url").getValue().toString();
            phoneNumber = snapshot.child("phone_number").getValue().toString();
            rating = snapshot.child("rating").getValue().toString();



        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public Customer(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            customerId = JsonUtils.getString(jsonObject, "id");
            firstName = JsonUtils.getString(jsonObject, "first_name");
            lastName = JsonUtils.getString(jsonObject, "last_name");
            // With JSON input an absent image URL becomes "" and an absent rating becomes "0"; the
            // other fields get no default.
            imageUrl = JsonUtils.getStringOrDefault(jsonObject, "image_url", "");
            phoneNumber = JsonUtils.getString(jsonObject, "phone_number");
            rating = JsonUtils.getStringOrDefault(jsonObject, "rating", "0");
        }
    }

    public String getFullName() {
        // A null part prints as "null", e.g. "Ann null".
        return firstName + " " + lastName;
    }
}
