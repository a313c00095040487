/*
 * One page of booking history: the paging numbers plus a list of Ride objects parsed from
 * "bookingHistoryList".
 */
package app.model.ride;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.json.JsonUtils;
import app.model.BaseModel;

public class BookingHistory extends BaseModel
{
    public int nextPage, pages;
    public ArrayList<Ride> bookings;

    public BookingHistory(JSONObject jsonObject) {
        super(jsonObject);
        if(!placeholder)
        {

            nextPage = JsonUtils.getInt(jsonObject, "nextPage");
            pages = JsonUtils.getInt(jsonObject, "pages");
            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "bookingHistoryList");
            // bookings stays null when the array is absent, and is an empty list when the array is
            // present but has no entries.
            if (jsonArray != null) {
                bookings = new ArrayList<>();
                for (int c = 0; c < jsonArray.length(); ++c) {
                    // optJSONObject returns null for an element that is not an object, so that
                    // entry becomes a placeholder Ride instead of stopping the loop.
                    Ride booking = new Ride(jsonArray.optJSONObject(c));
                    bookings.add(booking);
                }
            }
        }
    }
}
