/*
 * Reads a ride's route string, ETA seconds and ETA distance from a Firebase DataSnapshot or from
 * JSON, guarding each snapshot child with hasChild.
 */
package app.model.ride;

import com.google.firebase.database.DataSnapshot;

import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.model.BaseModel;

public class RouteModel extends BaseModel
{
    public RouteModel(DataSnapshot snapshot){
        // A non-numeric "eta_seconds" or "eta_distance" throws NumberFormatException. So does an
        // "eta_distance" outside int range, such as 3000000000. The catch ends parsing at that
        // point.
        try {
            if(snapshot.hasChild("route")) {
                String route = snapshot.child("route").getValue().toString();

            }

            if(snapshot.hasChild("eta_seconds")) {
                Long seconds= Long.parseLong(snapshot.child("eta_seconds").getValue().toString());

            }

            if(snapshot.hasChild("eta_distance")) {
                int distance = Integer.parseInt(snapshot.child("eta_distance").getValue().toString());

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public RouteModel(JSONObject jsonObject) {
        super(jsonObject);

        if (!placeholder) {
            String route = JsonUtils.getString(jsonObject, "route");
            long seconds = JsonUtils.getLong(jsonObject, "eta_seconds");
            int distance = JsonUtils.getInt(jsonObject, "eta_distance");
        }
    }
}
