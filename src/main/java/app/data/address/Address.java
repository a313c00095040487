package app.data.address;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

public class Address extends BaseModel {
    public Address(JSONObject json) {
        super(json);

        // Nothing below runs for a placeholder instance.
        if (placeholder)
            return;

        String block = JsonUtils.getString(json, "block");
        String street = JsonUtils.getString(json, "street");
        String house = JsonUtils.getString(json, "house");
        String apartment = JsonUtils.getString(json, "apartment");
        String floor = JsonUtils.getString(json, "floor");
        String flat = JsonUtils.getString(json, "flat");
        String extraInfo = JsonUtils.getString(json, "extraInfo");
        String created_at = JsonUtils.getString(json, "created_at");
        String updated_at = JsonUtils.getString(json, "updated_at");
        String id = JsonUtils.getString(json, "_id");
        String customer_id = JsonUtils.getString(json, "customer_id");
        String area = JsonUtils.getString(json, "area");
        String address = JsonUtils.getString(json, "address");

        // optJSONObject gives null when location is absent or is not an object, and that null is
        // handed to Coordinates as is.
        JSONObject JLocation = json.optJSONObject("location");

        Coordinates location = new Coordinates(JLocation);
    }
}
