/*
 * Reads one page of booking history from a JSON object: two paging numbers, a total earning kept
 * as a string, and a list holding one Ride per element of the bookingHistoryList array. Nothing is
 * read when the inherited placeholder flag is set.
 */
package model.booking;

import app.model.BaseModel;
import app.model.ride.Ride;

import app.data.json.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingHistory extends BaseModel {
    public int nextPage;
    public int pages;
    public String totalEarning;
    public ArrayList<Ride> bookingHistories;
    public BookingHistory(JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            nextPage = JsonUtils.getInt(jsonObject, "nextPage");
            pages = JsonUtils.getInt(jsonObject, "pages");
            totalEarning = JsonUtils.getString(jsonObject, "total_earning");
            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "bookingHistoryList");
            // A missing array leaves bookingHistories null, while an empty array gives an empty
            // list.
            if (jsonArray!=null){
                bookingHistories = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null is passed to Ride as is.
                    bookingHistories.add(new Ride(jsonArray.optJSONObject(i)));
                }
            }
        }
    }
}
