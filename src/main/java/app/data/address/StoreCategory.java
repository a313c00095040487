/*
 * Package-private model that Store constructs for each element of its categories array; it reads
 * categoryId, categoryName and categoryImage unless it is a placeholder.
 */
package app.data.address;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import org.json.JSONObject;

public class StoreCategory extends BaseModel {

    StoreCategory(JSONObject json) {
        super(json);
        if (placeholder)
            return;

        String categoryId = JsonUtils.getString(json, "categoryId");
        String categoryName = JsonUtils.getString(json, "categoryName");
        String categoryImage = JsonUtils.getString(json, "categoryImage");


    }
}
