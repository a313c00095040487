/*
 * Drives the user session flow over six endpoints. login and resendOtp yield a UserAuthentication
 * read from "data", verifyOtp and fetchCurrentUser yield a Driver read from data.user, logout
 * yields a MessageResponse wrapping the reply, and postUserStatus yields a DriverSession. Each
 * method builds an anonymous ApiRequest, starts it with ApiServiceUtils.executeInBackground and
 * returns that boolean before any reply, so results arrive later through the typed callbacks. The
 * Context stored by the constructor is the only state shared across calls.
 */
package app.remote.api;

import android.content.Context;

import app.AppResources;
import app.logging.Logger;
import app.model.MessageResponse;
import model.auth.UserAuthentication;
import app.data.profile.Driver;
import app.data.profile.DriverSession;
import app.network.request.ApiRequest;
import app.network.request.ApiServiceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * User endpoints. Every call except login sends the auth headers, and postUserStatus is the one
 * handler that ignores "error".
 */
public class UserApi {

    /**
     * Used by every request as its Context and by executeInBackground. Every call except login
     * also uses it for getAuthHeaders.
     */
    Context context;

    /**
     * Keeps the Context as given, with no null check.
     */
    public UserApi(Context context) {
        this.context = context;
    }


    /*
    * Method For Login
    * * */
    public boolean login(JSONObject parameters, final UserCallback callback) {

        // The headers are a new empty HashMap, so login never calls getAuthHeaders.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.LOGIN,
                null,
                parameters,
                new HashMap<>(),
                ApiRequest.HttpMethod.POST
        ) {

            // Base handling runs first. Request failures then reach callback.onError, and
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
                // Saved so the base class's verdict is what gets returned.
                boolean handled = super.handleResponse(message, json);

                try {

                    // A missing "error" and a JSON null "error" both count as success.
                    if (json.isNull("error")) {
                        if (callback != null) {
                            // Read from "data" itself, not from a nested object as in
                            // fetchCurrentUser and verifyOtp.
                            UserAuthentication user = new UserAuthentication(json.getJSONObject("data"));
                            callback.onSuccess(user);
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

                return handled;
            }
        };

        // Returns before the login reply is handled.
        return ApiServiceUtils.executeInBackground(context, request);
    }

    /*
    * Method For Get current user
    *
    * * */
    public boolean fetchCurrentUser(final UserProfileCallback callback) {

        // GET with both parameter slots null, so only the endpoint and auth headers define the
        // request.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.USER_CURRENT,
                null,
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
                            // The user sits one level down, at data.user. A reply without "user"
                            // ends in the catch below, which calls onFailure.
                            Driver user = new Driver(json.getJSONObject("data").getJSONObject("user"));
                            // The Driver passes straight to the caller, and nothing in this class
                            // stores it.
                            callback.onSuccess(user);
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

        // Returns immediately, and the Driver arrives later.
        return ApiServiceUtils.executeInBackground(context, request);
    }

    /**
     * Logs out with an authenticated GET that takes no parameters. On success the caller gets a
     * MessageResponse built from the whole reply.
     */
    public boolean logout(final UserDetailsCallback callback) {

        ApiRequest request = new ApiRequest(
                context,
                AppResources.LOGOUT,
                null,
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
                            // Built from the reply itself rather than from "data".
                            MessageResponse response = new MessageResponse(json);
                            callback.onSuccess(response);
                        }

                    } else {
                        Logger.error("ERROR ERROR");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returned unchanged, as in the other handlers.
                return handled;
            }
        };

        // Returns before the logout reply is handled.
        return ApiServiceUtils.executeInBackground(context, request);
    }

    public boolean resendOtp(JSONObject parameters, final UserCallback callback) {

        // Shares UserCallback with login, so both deliver a UserAuthentication built from
        // "data".
        ApiRequest request = new ApiRequest(
                context,
                AppResources.RESEND_OTP,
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
                            UserAuthentication user = new UserAuthentication(json.getJSONObject("data"));
                            callback.onSuccess(user);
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

        // Returns at once, and the UserAuthentication arrives through the callback.
        return ApiServiceUtils.executeInBackground(context, request);
    }


    /*
    * Change User Status
    * * */
    public boolean postUserStatus(JSONObject parameters, final UserStatusCallback callback) {

        // POST with the caller's parameters in the fourth argument.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.USER_STATUS,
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

                    // No "error" check comes first, so a reply that also carries an error still
                    // reaches onSuccess when "data" parses.
                    if (callback != null) {
                        // Built directly from "data".
                        DriverSession response = new DriverSession(json.getJSONObject("data"));
                        callback.onSuccess(response);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // When "data" is missing or fails to parse, the exception is sent to onError.
                    // The other handlers here send parse errors to onFailure.
                    if (callback != null) callback.onError(e);
                }

                return handled;
            }
        };

        // Returns before the status reply is handled.
        return ApiServiceUtils.executeInBackground(context, request);
    }


    /*
    * Method For Verify OTP
    * * */
    public boolean verifyOtp(JSONObject parameters, final UserProfileCallback callback) {

        // POST with the caller's parameters in the fourth argument, like resendOtp.
        ApiRequest request = new ApiRequest(
                context,
                AppResources.VERIFY_OTP,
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
                            // Same data.user path as fetchCurrentUser, so both feed
                            // UserProfileCallback with a Driver.
                            Driver user = new Driver(json.getJSONObject("data").getJSONObject("user"));
                            callback.onSuccess(user);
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

        // Returns at once, and the Driver arrives through the callback.
        return ApiServiceUtils.executeInBackground(context, request);
    }


    /**
     * Shared by login and resendOtp. onSuccess receives the UserAuthentication read from "data".
     */
    public interface UserCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(UserAuthentication message);
    }

    /**
     * Shared by fetchCurrentUser and verifyOtp. onSuccess receives the Driver read from data.user.
     */
    public interface UserProfileCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(Driver message);
    }

    /**
     * For postUserStatus, onError also receives parse errors in the reply, not only request
     * failures.
     */
    public interface UserStatusCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(DriverSession message);
    }

    /**
     * Used by logout. onSuccess receives the MessageResponse wrapping the whole reply.
     */
    public interface UserDetailsCallback {

        void onFailure(Exception e);

        void onError(Exception e);

        void onSuccess(MessageResponse message);
    }

}
