/*
 * Parses a store JSON object and builds its list of StoreCategory entries from the categories
 * array, keeping the order of the array.
 */
package app.data.address;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store extends BaseModel {

    private ArrayList<StoreCategory> categories;

    public Store(JSONObject json) {
        super(json);
        // Placeholder instances return here, so categories stays null.
        if (placeholder)
            return;

        String id = JsonUtils.getString(json, "id");
        String name = JsonUtils.getString(json, "name");
        String description = JsonUtils.getString(json, "description");
        String address = JsonUtils.getString(json, "address");
        String phoneNumber = JsonUtils.getString(json, "phoneNumber");
        double latitude = JsonUtils.getDouble(json, "latitude");
        double longitude = JsonUtils.getDouble(json, "longitude");
        String startTime = JsonUtils.getString(json, "startTime");
        String endTime = JsonUtils.getString(json, "endTime");
        String status = JsonUtils.getString(json, "status");
        double shopRating = JsonUtils.getFloat(json, "shopRating");
        double ratingCount = JsonUtils.getFloat(json, "ratingCount");
        String storePhoto = JsonUtils.getStringOrDefault(json, "storePhoto", "");

        // categories stays null when no array comes back, and an empty array gives an empty list,
        // so callers must tell null apart from empty.
        JSONArray array = JsonUtils.getJSONArray(json, "categories");
        if (array != null) {
            categories = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and that null
                // still goes to StoreCategory, so the list size always equals the array length.
                categories.add(new StoreCategory(array.optJSONObject(i)));
            }
        }
    }
}
