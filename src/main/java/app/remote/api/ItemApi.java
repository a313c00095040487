/*
 * Requests driver reports and statistics by authenticated POST and delivers parsed models through
 * callbacks. fetchReport puts the page number into its own JSONObject and sends it alongside the
 * caller's parameters, while fetchStatistics sends the parameters alone. Each method builds an
 * anonymous ApiRequest whose handleResponse reads the reply's "data" object, then returns the
 * result of ApiServiceUtils.executeInBackground. The constructor's Context is the only shared
 * state.
 */
package app.remote.api;

import android.content.Context;

import app.AppResources;
import app.logging.Logger;
import model.booking.BookingHistory;
import app.model.driver.DriverStats;
import app.network.request.ApiRequest;
import app.network.request.ApiServiceUtils;

import org.json.JSONObject;

/**
 * Report and statistics endpoints. Success values are BookingHistory for fetchReport and
 * DriverStats for fetchStatistics, as the callbacks declare.
 */
public class ItemApi {

    /**
     * Used as the Context for each request, for getAuthHeaders and for executeInBackground. It is
     * not final.
     */
    Context context;

    /**
     * Keeps the Context as given, with no check.
     */
    public ItemApi(Context context) {
        this.context = context;
    }

    /**
     * The page is not range-checked, so zero or negative values go out unchanged. parameters may
     * be null, and it is then passed on as null.
     */
    public boolean fetchReport(final int page, final JSONObject parameters,final ItemCallback callback) {

        // Built fresh on every call, so two reports never share this object.
        JSONObject get_item_by_id = new JSONObject();
        // An exception from put is printed, and the request is still sent with the object as it
        // stands.
        try {
            get_item_by_id.put("",page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the other POST calls, this one fills both the third argument, with the object
        // holding the page, and the fourth, with the caller's parameters.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.DRIVER_REPORT,
                get_item_by_id,
                parameters,
                ApiRequest.getAuthHeaders(context),
                ApiRequest.HttpMethod.POST
        ) {

            // After the base handling, request failures go to callback.onError and exceptions go
            // to callback.onFailure.
            @Override
            protected void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) callback.onError(e);
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
                if (callback != null) callback.onFailure(e);
            }

            @Override
            protected boolean handleResponse(String message, JSONObject json) {
                // The base result is saved to be returned after the callback runs.
                boolean handled = super.handleResponse(message, json);

                try {

                    // Both a missing "error" and a JSON null "error" count as success.
                    if (json.isNull("error")) {
                        if (callback != null) {
                            // This BookingHistory is the model.booking type, not the
                            // app.model.ride type that AccountApi returns.
                            BookingHistory response = new BookingHistory(json.getJSONObject("data"));
                            callback.onSuccess(response);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    // A missing or malformed "data" object is printed and passed to
                    // callback.onFailure.
                    e.printStackTrace();
                    if (callback != null) callback.onFailure(e);
                }

                // Returned unchanged, whatever happened in the callback.
                return handled;
            }
        };

        // Returns before the report reply is handled.
        return ApiServiceUtils.executeInBackground(context, request);
    }


    /*
    * Method For Fetch Statistics
    * * */
    public boolean fetchStatistics(JSONObject parameters, final ItemListCallback callback) {

        // POST layout: null third argument, caller's parameters fourth.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.DRIVER_STATISTICS,
                null,
                parameters,
                ApiRequest.getAuthHeaders(context),
                ApiRequest.HttpMethod.POST
        ) {

            @Override
            protected void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) callback.onError(e);
            }

            @Override
            protected void onException(Exception e) {
                super.onException(e);
                if (callback != null) callback.onFailure(e);
            }

            @Override
            protected boolean handleResponse(String message, JSONObject json) {
                // Kept and returned unchanged at the end.
                boolean handled = super.handleResponse(message, json);

                try {

                    // A reply counts as a success when "error" is missing or JSON null.
                    if (json.isNull("error")) {
                        if (callback != null) {
                            // The statistics are read as DriverStats from the reply's "data" object.
                            DriverStats response = new DriverStats(json.getJSONObject("data"));
                            callback.onSuccess(response);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures arrive at onFailure, the same method that receives request
                    // exceptions.
                    if (callback != null) callback.onFailure(e);
                }

                return handled;
            }
        };

        // Returns executeInBackground's result immediately.
        return ApiServiceUtils.executeInBackground(context, request);
    }


    /**
     * Used by fetchReport. onSuccess receives the model.booking BookingHistory.
     */
    public interface ItemCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(BookingHistory message);
    }

    /**
     * Used by fetchStatistics. onSuccess receives one DriverStats object.
     */
    public interface ItemListCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(DriverStats message);
    }
}
