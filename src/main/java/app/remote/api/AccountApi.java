/*
 * Turns the booking endpoints into asynchronous calls that report back through typed callbacks.
 * Each public method subclasses ApiRequest anonymously, fixing the stored Context, an AppResources
 * endpoint, the caller's JSON and the auth headers, and then starts the request. The
 * handleResponse override parses a successful reply into the model its callback expects.
 * cancelBooking and rateBooking wrap the reply itself, while getBookingHistory, getBooking and
 * postBookingStatus read its "data" object. The Context set in the constructor is the only state
 * the methods share.
 */
package app.remote.api;

import android.content.Context;

import app.AppResources;
import app.logging.Logger;
import app.model.MessageResponse;
import app.model.ride.BookingHistory;
import app.model.ride.Ride;
import app.network.request.ApiRequest;
import app.network.request.ApiServiceUtils;

import org.json.JSONObject;

/**
 * Booking endpoints. Each method builds one ApiRequest, passes it to ApiServiceUtils and returns
 * that call's result. Outcomes reach the caller only through the callback.
 */
public class AccountApi {

    /**
     * Reused by every request this instance builds, both as the ApiRequest's Context and as the
     * argument to getAuthHeaders and executeInBackground. It is package-visible and not final, so
     * it can be replaced between calls.
     */
    Context context;

    /**
     * Keeps the Context as given, with no null check.
     */
    public AccountApi(Context context) {
        this.context = context;
    }

    /**
     * Cancels a booking by POST. The success value is a MessageResponse built from the whole
     * reply.
     */
    public boolean cancelBooking(JSONObject parameters, final AccountPostCallback callback) {

        // POST requests in this class put the caller's parameters in the fourth constructor
        // argument and leave the third null. The GET requests below use the third.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.BOOKING_CANCEL,
                null,
                parameters,
                ApiRequest.getAuthHeaders(context),
                ApiRequest.HttpMethod.POST
        ) {

            // Base handling runs before the callback. In every method of this class, request
            // failures go to callback.onError and exceptions go to callback.onFailure.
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
                // The base result is saved before any callback runs, so the dispatch that follows
                // cannot change what this method returns.
                boolean handled = super.handleResponse(message, json);

                try {

                    // org.json's isNull is true both when "error" is missing and when it holds
                    // JSON null, so either shape counts as success.
                    if (json.isNull("error")) {
                        if (callback != null) {
                            MessageResponse response = new MessageResponse(json);
                            callback.onSuccess(response);
                        }

                    } else {
                        // Writes a fixed text to the log. The value under "error" itself is not
                        // logged.
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Hands back the base class's verdict unchanged.
                return handled;
            }
        };

        // The boolean comes straight from executeInBackground, and the reply arrives later through
        // the overrides above.
        return ApiServiceUtils.executeInBackground(context, request);
    }

    /*
    * Method For Get Booking History
    * // Pass Page Number Here
    * * */
    public boolean getBookingHistory(final int id, final AccountByIdCallback callback) {

        // A new object on each call, holding the id and passed as the third constructor argument
        // of the GET below.
        JSONObject jsonObjectGetById = new JSONObject();
        // Any exception from put is printed, and the request is still built with the object as it
        // stands.
        try {
            jsonObjectGetById.put("",id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A GET, so the id object goes in the third argument and the fourth is null.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.BOOKING_HISTORY,
                jsonObjectGetById,
                null,
                ApiRequest.getAuthHeaders(context),
                ApiRequest.HttpMethod.GET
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
                boolean handled = super.handleResponse(message, json);

                try {

                    if (json.isNull("error")) {
                        if (callback != null) {
                            // getJSONObject throws when "data" is missing or is not an object, and
                            // the catch below then calls onFailure.
                            BookingHistory bookingHistory = new BookingHistory(json.getJSONObject("data"));
                            callback.onSuccess(bookingHistory);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures share onFailure with the exceptions that onException
                    // forwards, so the callback cannot tell the two apart by method.
                    if (callback != null) callback.onFailure(e);
                }

                // The base result is returned whether parsing succeeded or not.
                return handled;
            }
        };

        return ApiServiceUtils.executeInBackground(context, request);
    }


    /*
    * Method For Get Booking
    * * */
    public boolean getBooking(JSONObject parameters, final AccountInfoCallback callback) {

        // GET with the caller's parameters in the third argument.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.BOOKING,
                parameters,
                null,
                ApiRequest.getAuthHeaders(context),
                ApiRequest.HttpMethod.GET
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
                boolean handled = super.handleResponse(message, json);

                try {

                    if (json.isNull("error")) {
                        if (callback != null) {
                            // The Ride comes from "data", and a reply without that object goes to
                            // onFailure through the catch.
                            Ride response = new Ride(json.getJSONObject("data"));
                            callback.onSuccess(response);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onFailure(e);
                }

                return handled;
            }
        };

        // Returns at once, before the reply is handled.
        return ApiServiceUtils.executeInBackground(context, request);
    }



    /**
     * Submits a rating by POST. On success the caller gets a MessageResponse through
     * AccountUpdateCallback.
     */
    public boolean rateBooking(JSONObject parameters, final AccountUpdateCallback callback) {

        // Same argument layout as cancelBooking: null third, parameters fourth.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.BOOKING_RATE,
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
                boolean handled = super.handleResponse(message, json);

                try {

                    if (json.isNull("error")) {
                        if (callback != null) {
                            // As in cancelBooking, the MessageResponse wraps the whole reply, not
                            // just "data".
                            MessageResponse response = new MessageResponse(json);
                            callback.onSuccess(response);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return handled;
            }
        };

        // Returns executeInBackground's result directly.
        return ApiServiceUtils.executeInBackground(context, request);
    }


    /*
    * Method For Post Booking Status
    * * */
    public boolean postBookingStatus(JSONObject parameters, final AccountInfoCallback callback) {

        // Shares AccountInfoCallback with getBooking. Both deliver a Ride built from "data".
        ApiRequest request = new ApiRequest(
                context,
                AppResources.BOOKING_STATUS,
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
                boolean handled = super.handleResponse(message, json);

                try {

                    if (json.isNull("error")) {
                        if (callback != null) {
                            // Parsed the same way as in getBooking, so both callers of
                            // AccountInfoCallback get the same kind of Ride.
                            Ride response = new Ride(json.getJSONObject("data"));
                            callback.onSuccess(response);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onFailure(e);
                }

                return handled;
            }
        };

        // Returns before the status reply is processed.
        return ApiServiceUtils.executeInBackground(context, request);
    }


    /**
     * Used by cancelBooking. It has the same three methods as AccountUpdateCallback, but Java
     * treats the two as separate types, so one implementation does not satisfy both.
     */
    public interface AccountPostCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(MessageResponse message);
    }

    /**
     * Used by rateBooking. onSuccess receives the MessageResponse wrapping the reply.
     */
    public interface AccountUpdateCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(MessageResponse message);
    }

    /**
     * Used by getBookingHistory. onSuccess receives the app.model.ride BookingHistory read from
     * "data".
     */
    public interface AccountByIdCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(BookingHistory message);
    }

    /**
     * One implementation can serve both getBooking and postBookingStatus, since each delivers a
     * Ride.
     */
    public interface AccountInfoCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(Ride message);
    }
}
