/*
 * Submits a ride request by authenticated POST and delivers the Ride parsed from the reply's
 * "data" object through ResultCallback. send builds an anonymous ApiRequest, starts it with
 * ApiServiceUtils.executeInBackground and returns that call's boolean before the reply arrives.
 */
package app.remote.api;

import android.content.Context;

import app.AppResources;
import app.logging.Logger;
import app.model.ride.Ride;
import app.network.request.ApiRequest;
import app.network.request.ApiServiceUtils;

import org.json.JSONObject;

public class PostRequestApi {

    /**
     * Stored by the constructor and reused by each call to send.
     */
    Context context;

    /**
     * Keeps the Context as given, with no check.
     */
    public PostRequestApi(Context context) {
        this.context = context;
    }


    /*
    * Method For Send REQUEST
    * * */
    public boolean send(JSONObject parameters, final ResultCallback callback) {

        // The caller's parameters fill the fourth argument, and the third is null.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.RIDE_REQUEST,
                null,
                parameters,
                ApiRequest.getAuthHeaders(context),
                ApiRequest.HttpMethod.POST
        ) {

            // The base handling runs first. A request failure then reaches the callback as
            // onError, not onFailure.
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
                // Saved so it can be returned unchanged at the end.
                boolean handled = super.handleResponse(message, json);

                try {

                    // Success requires "error" to be missing or JSON null.
                    if (json.isNull("error")) {
                        if (callback != null) {
                            // getJSONObject throws when "data" is missing or not an object, which
                            // routes to the catch.
                            Ride response = new Ride(json.getJSONObject("data"));
                            callback.onSuccess(response);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    // A missing "data" object or a Ride that fails to parse is printed here and
                    // passed to callback.onFailure.
                    e.printStackTrace();
                    if (callback != null) callback.onFailure(e);
                }

                // The base class's verdict is returned unchanged.
                return handled;
            }
        };

        // Returns at once, and the Ride arrives later through the callback.
        return ApiServiceUtils.executeInBackground(context, request);
    }

    /**
     * Implemented by send's caller. onSuccess receives the Ride read from "data".
     */
    public interface ResultCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(Ride message);
    }

}
