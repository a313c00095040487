/*
 * Maps one address JSON object onto string fields plus a nested Coordinates read from its location
 * object. All parsing happens in the constructor, and the class defines no accessors.
 */
package app.data.address;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

public class Address extends BaseModel {

    private String block, street, house, apartment, floor, flat, extraInfo, created_at, updated_at, id,
            customer_id, area, address;

    private Coordinates location;

    public Address(JSONObject json) {
        super(json);

        // A placeholder instance returns before any key is read, so every field stays null,
        // location included.
        if (placeholder)
            return;

        block = JsonUtils.getString(json, "block");
        street = JsonUtils.getString(json, "street");
        house = JsonUtils.getString(json, "house");
        apartment = JsonUtils.getString(json, "apartment");
        floor = JsonUtils.getString(json, "floor");
        flat = JsonUtils.getString(json, "flat");
        extraInfo = JsonUtils.getString(json, "extraInfo");
        created_at = JsonUtils.getString(json, "created_at");
        updated_at = JsonUtils.getString(json, "updated_at");
        // The identifier comes from the "_id" key, not "id".
        id = JsonUtils.getString(json, "_id");
        customer_id = JsonUtils.getString(json, "customer_id");
        area = JsonUtils.getString(json, "area");
        address = JsonUtils.getString(json, "address");

        // optJSONObject yields null when location is absent or is not an object, and that null is
        // passed to Coordinates unchanged.
        JSONObject JLocation = json.optJSONObject("location");

        location = new Coordinates(JLocation);
    }
}
