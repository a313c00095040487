/*
 * Fetches the referral data with an authenticated GET that takes no parameters and delivers it as
 * a Referral through CatalogCallback. fetchReferrals builds an anonymous ApiRequest, starts it
 * with ApiServiceUtils.executeInBackground and returns that call's boolean at once. The Context
 * stored by the constructor is the only state.
 */
package app.remote.api;

import android.content.Context;

import app.AppResources;
import app.logging.Logger;
import model.referral.Referral;
import app.network.request.ApiRequest;
import app.network.request.ApiServiceUtils;

import org.json.JSONObject;

public class CatalogApi {

    Context context;

    /**
     * Keeps the Context as given, for fetchReferrals to use.
     */
    public CatalogApi(Context context) {
        this.context = context;
    }

    public boolean fetchReferrals(final CatalogCallback callback) {

        // Both parameter slots are null, so the request carries only the endpoint and the auth
        // headers.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.REFERRALS,
                null,
                null,
                ApiRequest.getAuthHeaders(context),
                ApiRequest.HttpMethod.GET
        ) {

            // Request failures reach onError and exceptions reach onFailure, after the base
            // handling.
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
                // The base result is kept and returned unchanged at the end.
                boolean handled = super.handleResponse(message, json);

                try {

                    // A reply counts as a success when "error" is missing or JSON null.
                    if (json.isNull("error")) {
                        if (callback != null) {
                            // Logs the full reply at error level before parsing, whenever a
                            // callback is set.
                            Logger.error("JSON "+json);
                            // Read from "data". A parse failure is printed in the catch and passed
                            // to callback.onFailure.
                            Referral response = new Referral(json.getJSONObject("data"));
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

        // Returns immediately, and the Referral arrives later through the callback.
        return ApiServiceUtils.executeInBackground(context, request);
    }

    /**
     * Implemented by fetchReferrals' caller. onSuccess receives the Referral read from "data".
     */
    public interface CatalogCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(Referral message);
    }
}
