/*
 * Reads who cancelled, the reason and the time from snake_case keys into camel-named fields, and
 * turns the reasons array into CancellationReason objects. Getters expose the three strings, while
 * reasons is a public field.
 */
package app.data.cancel;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of cancellation.
 */
public class CancellationDetails extends BaseModel {

    private String cancelledBy;
    private String cancellationReason;
    private String cancelledAt;
    /**
     * Public and mutable; null when no array was returned, empty when the array had no elements.
     */
    public ArrayList<CancellationReason> reasons;

    public CancellationDetails(JSONObject json)
    {
        super(json);
        if(placeholder)
            return;

        this.cancelledBy=JsonUtils.getString(json, "cancelled_by");
        this.cancellationReason=JsonUtils.getString(json, "cancellation_reason");
        this.cancelledAt=JsonUtils.getString(json, "cancelled_at");
        JSONArray array = JsonUtils.getJSONArray(json,"reasons");
        if(array !=null)
        {
            reasons= new ArrayList<>();
            for (int i = 0; i< array.length(); i++)
            {
                // Non-object elements arrive as null from optJSONObject and are still wrapped, so
                // list indexes match the source array.
                reasons.add(new CancellationReason(array.optJSONObject(i)));
            }
        }

    }

    public String getCancellationReason()
    {
        return this.cancellationReason;
    }

    public String getCancelledAt()
    {
        return this.cancelledAt;
    }
    public String getCancelledBy()
    {
        return this.cancelledBy;
    }
}
