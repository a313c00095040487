/*
 * Keeps a driver's first name, taken from a Firebase DataSnapshot or from JSON, and exposes it
 * through getFirstName.
 */
package app.model.ride;

import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.model.BaseModel;

public class Driver extends BaseModel
{
    private String firstName;



    public Driver(DataSnapshot snapshot){
        // "id" is read before "first_name", so firstName is set only when both children exist. A
        // later missing child, or a rating that does not parse as a double, throws into the catch
        // but keeps firstName.
        try {
            snapshot.child("id").getValue().toString();
            firstName = snapshot.child("first_name").getValue().toString();
            snapshot.child("last_name").getValue().toString();
            snapshot.child("image_url").getValue().toString();
            snapshot.child("phone_number").getValue().toString();
            Double.parseDouble(snapshot.child("rating").getValue().toString());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Driver(JSONObject jsonObject) {
        super(jsonObject);
        // Null JSON leaves firstName null.
        if (!placeholder) {
            JsonUtils.getString(jsonObject, "id");
            firstName = JsonUtils.getString(jsonObject, "first_name");
            JsonUtils.getString(jsonObject, "last_name");
            JsonUtils.getString(jsonObject, "image_url");
            JsonUtils.getString(jsonObject, "phone_number");
            JsonUtils.getDouble(jsonObject, "rating");
        }
    }

    public String getFirstName() {
        return firstName;
    }
}
