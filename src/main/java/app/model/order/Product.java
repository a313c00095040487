/*
 * Builds a product model from JSON through the base model. It reads id, name and image, and stores
 * none of them here.
 */
package app.model.order;

import app.model.BaseModel;
import app.data.json.JsonUtils;

import org.json.JSONObject;

public class Product extends BaseModel  {

    public Product(JSONObject jsonObject){
        super(jsonObject);
        if (!placeholder) {
            JsonUtils.getString(jsonObject,"_id");
            JsonUtils.getString(jsonObject,"name");
            JsonUtils.getString(jsonObject,"image");
        }

    }


}
