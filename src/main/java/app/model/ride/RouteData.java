/*
 * Route payload wrapper built from JSON; null input only marks it as a placeholder.
 */
package app.model.ride;

import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.model.BaseModel;

public class RouteData extends BaseModel
{
    public RouteData(JSONObject jsonObject) {
        super(jsonObject);

        if (!placeholder) {
            JsonUtils.getString(jsonObject, "data");
        }
    }
}
