/*
 * Describes a date filter choice and builds the text shown for it. A preset such as today, week or
 * year takes a localized string through the Android Context. A single date or a range is
 * reformatted from its "yyyy-MM-dd" strings. Both constructors compute displayText once, at the
 * end. No setter follows, so that text stays fixed. toJson writes the option and both raw date
 * strings under the keys that the JSON constructor reads back.
 */
package app.model.bookingfilter;

import android.content.Context;

import app.AppResources;
import app.logging.Logger;
import app.model.BaseModel;
import app.data.json.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DateFilter extends BaseModel {
    /**
     * Expected as "yyyy-MM-dd" strings whenever filterDisplay is date or between, because
     * formatDate parses them in that pattern.
     */
    private String fromDate, toDate;

    private String displayText;

    /**
     * Set only by the first constructor and used only for the preset options in updateDisplayText.
     */
    Context context;
    public enum DateFilterOption{
        date,
        between,
        today,
        yesterday,
        week,
        month,
        year,
    }

    public enum DateSelectionMode {
        custom_single,
        custom_range,
        auto_selected
    }

    public DateFilterOption filterDisplay;

    /**
     * Runs updateDisplayText last, after filterDisplay, both dates and context are assigned, since
     * the text is built from all of them.
     */
    public DateFilter(Context context, String fromDate, String toDate, DateFilterOption filterDisplay) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.context = context;
        this.filterDisplay = filterDisplay;
        updateDisplayText();
    }

    public DateFilter(final JSONObject jsonObject) {
        super(jsonObject);
        if (!placeholder) {
            // The key must be present and must hold an exact DateFilterOption name, because
            // valueOf throws on null or on any other spelling.
            filterDisplay = DateFilterOption.valueOf(JsonUtils.getString(jsonObject,"date_filter_display"));
            fromDate = JsonUtils.getString(jsonObject, "fromDate");
            toDate = JsonUtils.getString(jsonObject, "toDate");


            updateDisplayText();
        }
    }

    /**
     * Parses "yyyy-MM-dd" and prints "dd MMM yyyy", both in UTC, with English month abbreviations.
     * On a parse failure, date stays null and format throws.
     */
    private static String formatDate(String strDate) {
        TimeZone timezone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat formatterParse = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        formatterParse.setTimeZone(timezone);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        formatter.setTimeZone(timezone);
        Date date = null;

        try {
            date = formatterParse.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String formattedDate = formatter.format(date);
        return formattedDate;
    }

    /**
     * Fills displayText from filterDisplay. The date option formats fromDate alone. The between
     * option joins the formatted fromDate and toDate with " - ". The other options load a string
     * resource. Any exception is printed, and displayText then keeps whatever value it had before.
     */
    private void updateDisplayText() {
        try {
            // A null filterDisplay makes the switch throw, and the outer catch takes it, so
            // displayText stays null.
            switch (filterDisplay) {
                case date: // Specific Date Selected
                    try {
                        String formattedDate = formatDate(fromDate);
                        displayText = formattedDate;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case between: // A date Range Selected
                    try {
                        String startDate = formatDate(fromDate);
                        String endDate = formatDate(toDate);
                        displayText = startDate + " - " + endDate;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case today: // Today's Date
                    displayText = context.getString(AppResources.TODAY);
                    break;
                case yesterday: // Yesterday
                    displayText = context.getString(AppResources.YESTERDAY);
                    break;
                case week: // This Week
                    displayText = context.getString(AppResources.WEEK);
                    break;
                case month: // This Month
                    displayText = context.getString(AppResources.MONTH);
                    break;
                case year: // This Year
                    displayText = context.getString(AppResources.YEAR);
                    break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {

            // Left out when null, and the JSON constructor cannot read such an object back,
            // because it needs this key.
            if (filterDisplay!=null) {
                jsonObject.putOpt("date_filter_display", filterDisplay.toString());
            }

            // putOpt skips null values, so a preset with no dates writes neither date key.
            jsonObject.putOpt("fromDate", fromDate);
            jsonObject.putOpt("toDate", toDate);
        } catch (JSONException e) {
            Logger.debug("zhr_json", e.getMessage() + " at AUser toJson Module!!");
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getDisplayText() {
        return displayText;
    }





}
