/*
 * Logs a driver in through the app's UserApi in two steps, login and then verifyOtp, and keeps the
 * results in KeyChainManager; it also places ride requests for that driver through BackendServer.
 * Each step blocks on a CompletableFuture for up to ten seconds. Any failure or error from a
 * callback is rethrown from get, wrapped in an ExecutionException.
 */
package com.seldatix.driver;

import android.content.Context;

import app.data.profile.Driver;
import app.keychain.KeyChainManager;
import app.remote.api.UserApi;

import com.mobile.app.core.auth.AccessToken;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import model.auth.UserAuthentication;

import org.json.JSONObject;

/**
 * Test helper: a driver logged in to the backend stand-in through the app's own UserApi, stored
 * as the login screens store it.
 */
public class Backend {

    /**
     * Returns the verified driver; throws if either call fails, reports an error or times out.
     */
    public static Driver login(Context context, String phone) throws Exception {
        JSONObject number = new JSONObject().put("country_code", "+965").put("phone_number", phone);
        CompletableFuture<UserAuthentication> auth = new CompletableFuture<>();
        new UserApi(context).login(number, new UserApi.UserCallback() {
            public void onFailure(Exception e) { auth.completeExceptionally(e); }
            public void onError(Exception e) { auth.completeExceptionally(e); }
            public void onSuccess(UserAuthentication result) { auth.complete(result); }
        });
        // The OTP in this reply is sent back in the verify body below.
        UserAuthentication issued = auth.get(10, TimeUnit.SECONDS);
        // Stored before verifyOtp is called, so that call runs with the token already in the key
        // chain.
        KeyChainManager.setAccessToken(context, new AccessToken(issued.token));

        CompletableFuture<Driver> driver = new CompletableFuture<>();
        // Parsing number's text makes a copy, so the fields added for verification leave number
        // unchanged.
        JSONObject verify = new JSONObject(number.toString()).put("otp", issued.otp)
                .put("device_type", "android").put("device_token", "device-token");
        new UserApi(context).verifyOtp(verify, new UserApi.UserProfileCallback() {
            public void onFailure(Exception e) { driver.completeExceptionally(e); }
            public void onError(Exception e) { driver.completeExceptionally(e); }
            public void onSuccess(Driver result) { driver.complete(result); }
        });
        Driver verified = driver.get(10, TimeUnit.SECONDS);
        // The verified driver is stored so the app starts out logged in with these details.
        KeyChainManager.setDriverDetails(context, verified);
        return verified;
    }

    /** A ride request from a customer of the backend stand-in, offered to the driver. */
    public static String requestRide(Driver driver) throws Exception {
        // The JSON uses org.json's lenient syntax, with unquoted keys and single-quoted strings;
        // the returned string is what the flow tests keep as the booking id.
        return backend.BackendServer.placeRideRequest(driver.getId(), new JSONObject(
                "{customer:{first_name:'Sara',last_name:'Ali',phone_number:'+96550001111'},"
                + "origin:{latitude:29.3759,longitude:47.9774,address:'Souq Mubarakiya'},"
                + "destination:{latitude:29.3375,longitude:48.0837,address:'Salmiya'}}"));
    }
}
