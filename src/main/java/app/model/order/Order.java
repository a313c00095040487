/*
 * Builds an order from JSON, creating its Ride from the nested "orderDetails" object.
 */
package app.model.order;

import app.model.BaseModel;
import app.model.ride.Ride;
import app.data.json.JsonUtils;

import org.json.JSONObject;

public class Order extends BaseModel {

    private Ride orderDetails;
    private String currency;

    public Ride getOrderDetails() {
        return orderDetails;
    }

    public Order(JSONObject jsonObject) {
        super(jsonObject);

        if (!placeholder){
            currency = JsonUtils.getString(jsonObject,"currency");
            orderDetails = new Ride(JsonUtils.getJSONObject(jsonObject,"orderDetails"));
            // Hands the order's currency string to the nested ride through setNote.
            orderDetails.setNote(currency);
        }
    }
}
