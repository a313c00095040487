/*
 * Base for the JSON models. A placeholder flag tells subclasses whether there is input to read,
 * and toJson hands them an empty object to fill.
 */
package app.model;

import org.json.JSONObject;

public class BaseModel
{
    protected boolean placeholder = false;

    /**
     * Subclass constructors that don't call super(json) run this one, including the DataSnapshot
     * and Parcel ones, so those models also end up with placeholder set to true.
     */
    public BaseModel ()
    {
        markPlaceholder();
    }

    public void markPlaceholder()
    {
        placeholder = true;
    }

    public BaseModel(JSONObject jsonObject)
    {
        if (jsonObject == null)
            markPlaceholder();
    }

    /**
     * Returns a new empty object on each call; SoundItem adds its keys to it.
     */
    public JSONObject toJson()
    {
        return new JSONObject();
    }
}
