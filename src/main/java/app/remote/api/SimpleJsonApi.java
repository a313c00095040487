/*
 * Posts a payment with the caller's parameters and the auth headers. Unlike the other API classes
 * here, it hands the raw reply to JsonCallback.onSuccess without parsing it into a model.
 * postPayment returns ApiServiceUtils.executeInBackground's boolean at once, and the outcome
 * arrives through the callback.
 */
package app.remote.api;

import android.content.Context;

import app.network.request.ApiRequest;
import app.network.request.ApiServiceUtils;
import app.logging.Logger;
import app.AppResources;

import org.json.JSONObject;

public class SimpleJsonApi {

    Context context;

    /**
     * Keeps the Context as given, for postPayment to use.
     */
    public SimpleJsonApi(Context context) {
        this.context = context;
    }

    public boolean postPayment(JSONObject parameters, final JsonCallback callback) {

        // POST layout: null third argument, caller's parameters fourth.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.BOOKING_PAYMENT,
                null,
                parameters,
                ApiRequest.getAuthHeaders(context),
                ApiRequest.HttpMethod.POST
        ) {

            // Each after the base handling: request failures reach callback.onError and
            // exceptions reach callback.onFailure.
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
                // Saved and returned unchanged at the end.
                boolean handled = super.handleResponse(message, json);

                try {

                    // Success is judged only by "error" being missing or JSON null.
                    if (json.isNull("error")) {
                        if (callback != null) {
                            // The JSONObject the base handler received is passed on, so the caller
                            // reads "data" or any other field itself.
                            callback.onSuccess(json);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returns the base result regardless of the callback.
                return handled;
            }
        };

        // Returns before the payment reply is processed.
        return ApiServiceUtils.executeInBackground(context, request);
    }

    /**
     * Implemented by postPayment's caller. onSuccess receives the whole reply rather than a model.
     */
    public interface JsonCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(JSONObject message);
    }
}
