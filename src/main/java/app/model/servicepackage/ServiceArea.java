/*
 * Builds a service area model from JSON through the base model. It reads id, name, description,
 * package, area type, coordinates and photo, all as strings. None of these values is stored on the
 * instance.
 */
package app.model.servicepackage;

import app.model.BaseModel;
import app.data.json.JsonUtils;

import org.json.JSONObject;

public class ServiceArea extends BaseModel{

    public ServiceArea (JSONObject jsonObject){
        super(jsonObject);
        if (!placeholder) {
            JsonUtils.getString(jsonObject,"id");
            JsonUtils.getString(jsonObject,"name");
            JsonUtils.getString(jsonObject,"description");
            JsonUtils.getString(jsonObject,"package");
            JsonUtils.getString(jsonObject,"areaType");
            JsonUtils.getString(jsonObject,"latitude");
            JsonUtils.getString(jsonObject,"longitude");
            JsonUtils.getString(jsonObject,"areaPhoto");
        }
    }

}
