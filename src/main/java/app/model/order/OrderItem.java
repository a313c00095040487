/*
 * Builds an order item from JSON through the base model. It reads id, order, quantity, price and
 * timestamps, and builds nested Product and Category models only when those keys exist. None of
 * these values is held on the instance.
 */
package app.model.order;

import app.model.BaseModel;
import app.data.json.JsonUtils;

import org.json.JSONObject;

public class OrderItem extends BaseModel {

    public OrderItem(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            JsonUtils.getString(jsonObject,"_id");
            JsonUtils.getString(jsonObject,"order");
            JsonUtils.getInt(jsonObject,"quantity");
            JsonUtils.getDouble(jsonObject,"price");
            if (jsonObject.has("product")){
                new Product(JsonUtils.getJSONObject(jsonObject,"product"));
            }

            if (jsonObject.has("category")) {
                new Category(JsonUtils.getJSONObject(jsonObject, "category"));
            }
            JsonUtils.getString(jsonObject,"created_at");
            JsonUtils.getString(jsonObject,"updated_at");
        }
    }
}
