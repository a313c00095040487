/*
 * Login screen that collects a phone number and country, checks its length and posts it through
 * UserApi.login. On success the access token is stored and the OTP screen opens with request code
 * 777. When that screen returns result code 19 with driver JSON, the driver details are stored and
 * Home opens in place of this screen. Pressing back twice within two seconds finishes it with
 * result code 457.
 */
package com.seldatix.driver.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.core.app.base.activity.ActivityHelper;
import app.keychain.KeyChainManager;
import model.auth.UserAuthentication;
import app.data.profile.Driver;
import com.mobile.app.core.auth.AccessToken;
import app.logging.Logger;
import app.remote.api.UserApi;
import app.ui.Utils;

import com.hbb20.CountryCodePicker;
import com.seldatix.driver.Home;
import com.seldatix.driver.R;
import com.seldatix.driver.util.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureMobileNumber extends AppCompatActivity {

    Button getOtpButton;
    EditText phoneNumberField;
    CountryCodePicker countryCodePicker;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    boolean exitPending = false;

    private ActivityHelper activityHelper;

    /**
     * Does nothing beyond the alert if validation fails; otherwise the progress dialog is
     * dismissed on every outcome: error, failure, success, a false return from login, or a
     * JSONException.
     */
    public void requestOtp(){
        if(isPhoneNumberValid()){
            UserApi userApi = new UserApi(this);
            final ProgressDialog progressDialog = Utils.showProgressDialog(this,getString(R.string.verifying_mobile_number),getString(R.string.wait));
            try {
                final JSONObject body = new JSONObject();
                body.put("country_code", countryCodePicker.getSelectedCountryCodeWithPlus());
                // Trims the input and removes inner spaces, e.g. " 98 765 43210 " becomes
                // "9876543210".
                body.put("phone_number", phoneNumberField.getText().toString().trim().replace(" ",""));
                body.put("country_iso_code",countryCodePicker.getSelectedCountryNameCode());
                body.put("country_name",countryCodePicker.getSelectedCountryName());

                // A false return from login dismisses the dialog right here.
                if (!userApi.login(body, new UserApi.UserCallback() {
                    @Override
                    public void onError(Exception exception) {
                        Utils.showAlert(CaptureMobileNumber.this,exception.getMessage());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Utils.showAlert(CaptureMobileNumber.this,exception.getMessage());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(UserAuthentication a) {
                        progressDialog.dismiss();
                        // The token is stored before the OTP screen opens.
                        KeyChainManager.setAccessToken(CaptureMobileNumber.this, new AccessToken(a.token));
                        Intent i  = new Intent(CaptureMobileNumber.this, OTP.class);
                        i.putExtra("driver_auth",a.toJson().toString());
                        // The same request body goes to the OTP screen, so it gets the exact
                        // number and country that were submitted.
                        i.putExtra("cMobile",body.toString());
                        startActivityForResult(i, 777);

                    }
                })) {
                    progressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.debug(e.getMessage() + " at customerAuth Module!!");
                progressDialog.dismiss();
            }



        }
    }

    /**
     * Valid means 6 to 14 characters once spaces are removed, e.g. "12345" (5) fails and shows an
     * alert, "1234567890" (10) passes with no alert.
     */
    boolean isPhoneNumberValid() {
        if(phoneNumberField.getText().toString().trim().replace(" ","").length()>5&&phoneNumberField.getText().toString().trim().replace(" ","").length()<=14){
            return true;
        }else{
            Utils.showCustomAlert(CaptureMobileNumber.this, getString(R.string.enter_valid_number), "", false);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){
        // Only the OTP result with code 19 is handled; any other result leaves this screen
        // showing.
        if(requestCode == 777 && resultCode == 19){
            try{
                String driverString = data.getStringExtra("driver");
                Logger.log("driverString "+driverString);
                // Invalid driver JSON lands in the outer catch, so Home is not opened.
                Driver driver = new Driver(new JSONObject(driverString));
                try {
                    if(driver!=null) {
                        KeyChainManager.setDriverDetails(CaptureMobileNumber.this, driver);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Home opens even if storing the driver details throws.
                startActivity(new Intent(this, Home.class));
                finish();
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackPressed() {
        if (exitPending) {
            // Result code 457 tells the caller this screen was left by the double back press.
            setResult(457, new Intent());
            finish();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.back_to_exit_msg, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The language is set before inflating so the layout picks up strings in the chosen
        // language.
        Utils.setAppLanguage(this);

        setContentView(R.layout.login_or_register_layout);

        activityHelper = ActivityHelper.getInstance();
        // getInstance can return null here, so each call into the helper is guarded.
        if(activityHelper!=null){
            activityHelper.onActivityCreated(this, savedInstanceState);
        }

        getOtpButton = findViewById(R.id.get_otp_btn);
        phoneNumberField = findViewById(R.id.phone_number_edt);
        countryCodePicker = findViewById(R.id.ccp);
        try{
            phoneNumberField.requestFocus();
            // simulate a tap so the keyboard opens on the phone field
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    phoneNumberField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    phoneNumberField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Location permission is requested as soon as the login screen is shown.
        PermissionHelper.requestLocationPermission(this);
        bindGetOtpButton();
    }
    private void bindGetOtpButton() {
        getOtpButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    requestOtp();
                                                }
                                            }
        );
    }
    @Override
    protected void onResume(){
        super.onResume();
        if(activityHelper!=null){
            activityHelper.onActivityResumed(this);
        }
    }
}
