/*
 * Builds a category model from JSON by passing the object to the base model. No category field is
 * stored on this class.
 */
package app.model.order;

import app.model.BaseModel;
import app.data.json.JsonUtils;

import org.json.JSONObject;

public class Category extends BaseModel {

    public Category(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder){
            JsonUtils.getString(jsonObject,"_id");
            JsonUtils.getString(jsonObject,"name");
        }
    }
}
