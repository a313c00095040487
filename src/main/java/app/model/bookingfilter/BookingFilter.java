/*
 * Holds a booking list filter, made of a date mode, a booking status and an optional display
 * choice, and converts it to and from JSON. The JSON constructor and toJson use the same keys and
 * pick the date fields by filterBy. For one_day the date is dateFrom under "date_from". For
 * date_between it is dateFromRange under "date_from" plus dateTo under "date_to". For all, no
 * dates are carried. The two plain constructors set only the enums, so dates go on the public
 * fields afterwards.
 */
package app.model.bookingfilter;

import app.logging.Logger;
import app.model.BaseModel;
import app.data.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingFilter extends BaseModel {

    /**
     * Holds the range start for date_between, while dateFrom holds the single day for one_day,
     * even though both travel under the same JSON key.
     */
    public String dateFromRange;
    public String dateFrom;
    public String dateTo;
    public BookingFilterType filterBy;

    public DateFilterDisplay dateFilterDisplay;

    public enum BookingFilterType{
        all,
        one_day,
        date_between
    }



    public BookingStatus status;

    public enum BookingStatus {
        all,
        cancelled,
        dropedOff
    }

    /**
     * Leaves dateFilterDisplay and all date fields null.
     */
    public BookingFilter(BookingFilterType filterBy, BookingStatus status) {
        this.filterBy = filterBy;
        this.status = status;
    }

    public enum DateFilterDisplay{
        all,
        date,
        between,
        today,
        week,
        month
    }

    public BookingFilter(BookingFilterType filterBy, BookingStatus status, DateFilterDisplay dateFilterDisplay){
        this.filterBy = filterBy;
        this.status = status;
        this.dateFilterDisplay = dateFilterDisplay;
    }

    public BookingFilter(JSONObject jsonObject) {
        super(jsonObject);

        if (!placeholder) {
            // Enum.valueOf needs the exact constant name, such as "one_day". It throws on null or
            // any other spelling, so these keys must hold valid names. "date_filter_display" may be
            // missing, as toJson leaves it out when dateFilterDisplay is null.
            filterBy = BookingFilterType.valueOf(JsonUtils.getString(jsonObject, "filter_by"));
            status = BookingStatus.valueOf(JsonUtils.getString(jsonObject, "status"));
            if (jsonObject.has("date_filter_display"))
                dateFilterDisplay = DateFilterDisplay.valueOf(JsonUtils.getString(jsonObject,"date_filter_display"));

            // The all mode matches no case, so every date field stays null.
            if (filterBy != null){
                switch (filterBy){
                    case one_day:
                        dateFrom = JsonUtils.getString(jsonObject,"date_from");
                        break;
                    case date_between:
                        dateFromRange = JsonUtils.getString(jsonObject,"date_from");
                        dateTo = JsonUtils.getString(jsonObject,"date_to");
                        break;
                }

            }

        }
    }





    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // Needs filterBy and status to be non-null, since toString is called on each before
            // putOpt runs.
            jsonObject.putOpt("filter_by", filterBy.toString());
            jsonObject.putOpt("status", status.toString());
            if (dateFilterDisplay != null) {
                jsonObject.putOpt("date_filter_display", dateFilterDisplay.toString());
            }

            // Mirrors the constructor's switch, so a filter written here reads back into the same
            // fields.
            switch (filterBy) {
                case one_day:
                    jsonObject.putOpt("date_from", dateFrom);
                    break;
                case date_between:
                    jsonObject.putOpt("date_from", dateFromRange);
                    jsonObject.putOpt("date_to", dateTo);
                    break;
            }

        } catch (JSONException e) {
            Logger.debug("zhr_json", e.getMessage() + " at AUser toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }


}
