/*
 * Runs the screen where a driver enters a one-time code sent to their phone, then exchanges it for
 * a driver profile. onCreate reads two JSON extras: the auth data, which holds the expected code,
 * and the phone data, which holds country_code and phone_number. A code can reach verifyOtp from
 * the submit button or from the pin view reporting completion; a code from an "sms_update"
 * broadcast goes to verifyEnteredOtp. A successful check returns the driver JSON with result code
 * 19 and finishes. Back returns 457. Resending calls the API again and restarts a 60-second
 * countdown that keeps the resend link disabled.
 */
package com.seldatix.driver.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.core.app.base.activity.ActivityHelper;
import app.keychain.KeyChainManager;
import model.auth.UserAuthentication;
import app.data.profile.Driver;
import app.logging.Logger;
import app.remote.api.UserApi;
import app.ui.Utils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.seldatix.driver.R;
import com.seldatix.sdk.common.pinview.OtpCompletionListener;
import com.seldatix.sdk.common.pinview.OtpView;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OTP extends AppCompatActivity implements OtpCompletionListener {
    Button submitButton;
    TextView resendText;
    ImageView backIcon;
    TextView titleText;
    /**
     * Set in onCreate from the "cMobile" extra; sendOtp, verifyOtp and verifyEnteredOtp all read
     * its country_code and phone_number, so it must be parsed before any of them run.
     */
    JSONObject mobileInfo;
    /**
     * Built from the "driver_auth" extra and replaced by each successful resend; onOtpComplete
     * compares the typed code with its otp field.
     */
    UserAuthentication driverAuth;
    private OtpView otpView;
    private ActivityHelper activityHelper;
    private BroadcastReceiver smsReceiver;
    /**
     * Filled by fetchDeviceToken once Firebase answers; the verify methods use it only as a
     * fallback when KeyChainManager cannot supply a token.
     */
    private String deviceToken = "";

    private void sendOtp() {
        // The dialog stays up until one of the callbacks below, a false return from the API call,
        // or a JSON error dismisses it.
        final ProgressDialog progressDialog = Utils.showProgressDialog(this, getString(R.string.send_otp), getString(R.string.wait));
        UserApi userApi = new UserApi(OTP.this);
        try {
            JSONObject param = new JSONObject();
            param.put("country_code", mobileInfo.getString("country_code"));
            param.put("phone_number", mobileInfo.getString("phone_number"));
            // The boolean return decides whether a callback is still pending; on false nothing
            // else will dismiss the dialog, so it is closed just below.
            boolean isResponse = userApi.resendOtp(param, new UserApi.UserCallback() {
                @Override
                public void onError(Exception ex) {
                    Utils.showAlert(OTP.this, ex.getMessage());
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Exception ex) {
                    Utils.showAlert(OTP.this, ex.getMessage());
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(UserAuthentication authentication) {
                    // The new auth data replaces the old, so the comparison in onOtpComplete uses
                    // the code from this latest send.
                    driverAuth = authentication;
                    onOtpSent();
                    progressDialog.dismiss();
                    // Posted to the UI thread so the timer and its view updates start there,
                    // whichever thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startResendTimer();
                        }
                    });
                }
            });
            if (!isResponse) {
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Logger.debug(e.getMessage() + " at hitVerifyOTP Module!!");
        }
    }

    /**
     * Path used by the submit button and by onOtpComplete: it checks the code length first, then
     * sends phone, code, device type and device token to the verify endpoint.
     */
    private void verifyOtp() {
        if (isOtpValid()) {
            final ProgressDialog progressDialog = Utils.showProgressDialog(this, getString(R.string.verifying_otp), getString(R.string.wait));
            UserApi userApi = new UserApi(OTP.this);
            try {
                JSONObject param = new JSONObject();
                param.put("country_code", mobileInfo.getString("country_code"));
                param.put("phone_number", mobileInfo.getString("phone_number"));
                param.put("otp", otpView.getText().toString());
                param.put("device_type", getString(R.string.device_type));
                // Token lookup has its own try so any failure falls back to the field instead of
                // aborting the request; if Firebase has not answered yet, the field is still empty
                // and the placeholder "device_token_error" is sent.
                try {
                    param.put("device_token", KeyChainManager.getDeviceToken(OTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug(e.getMessage() + " ERROR!! GETTING DEVICE TOKEN...!!");
                    if (deviceToken.equalsIgnoreCase("")) {
                        deviceToken = "device_token_error";
                    }
                    param.put("device_token", deviceToken);
                }
                boolean isResponse = userApi.verifyOtp(param, new UserApi.UserProfileCallback() {
                    @Override
                    public void onError(Exception ex) {
                        Utils.showAlert(OTP.this, ex.getMessage());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        Utils.showAlert(OTP.this, ex.getMessage());
                        // On a rejected code the field is cleared and the keyboard reopened on the
                        // UI thread so the driver can type again without tapping.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                otpView.setText("");
                                showKeyboard();
                            }
                        });
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Driver driverNode) {
                        // Logs the account status at error level, so it shows up even when debug
                        // logging is filtered.
                        Logger.error(driverNode.getAccountStatus() + "");
                        progressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("driver", driverNode.toJson().toString());
                        // The caller gets result code 19 with the driver serialized as JSON under
                        // "driver"; finishing right after hands control back to that caller.
                        OTP.this.setResult(19, intent);
                        OTP.this.finish();
                    }
                });
                if (!isResponse) {
                    progressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Logger.debug(e.getMessage() + " at hitVerifyOTP Module!!");
            }
        }
    }

    /**
     * Same request and callbacks as verifyOtp, but it takes the code as an argument and skips the
     * length check and keyboard hiding. The SMS broadcast receiver uses it, so a code arriving by
     * message is sent as received.
     */
    private void verifyEnteredOtp(final String otp) {
        final ProgressDialog progressDialog = Utils.showProgressDialog(this, getString(R.string.verifying_otp), getString(R.string.wait));
        UserApi userApi = new UserApi(OTP.this);
        try {
            JSONObject param = new JSONObject();
            param.put("country_code", mobileInfo.getString("country_code"));
            param.put("phone_number", mobileInfo.getString("phone_number"));
            param.put("otp", otp);
            param.put("device_type", getString(R.string.device_type));
            try {
                param.put("device_token", KeyChainManager.getDeviceToken(OTP.this));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(e.getMessage() + " ERROR!! GETTING DEVICE TOKEN...!!");
                if (deviceToken.equalsIgnoreCase("")) {
                    deviceToken = "device_token_error";
                }
                param.put("device_token", deviceToken);
            }
            boolean isResponse = userApi.verifyOtp(param, new UserApi.UserProfileCallback() {
                @Override
                public void onError(Exception ex) {
                    Utils.showAlert(OTP.this, ex.getMessage());
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Exception ex) {
                    Utils.showAlert(OTP.this, ex.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            otpView.setText("");
                            showKeyboard();
                        }
                    });
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(Driver driverNode) {
                    Logger.error(driverNode.getAccountStatus() + "");
                    progressDialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("driver", driverNode.toJson().toString());
                    OTP.this.setResult(19, intent);
                    OTP.this.finish();
                }
            });
            if (!isResponse) {
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Logger.debug(e.getMessage() + " at hitVerifyOTP Module!!");
        }
    }

    /**
     * The three listeners read mobileInfo, otpView and the result codes only when clicked, so
     * registering them before the intent extras are parsed is enough.
     */
    private void setListeners() {
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any partly typed code before requesting a new one, so stale digits cannot
                // be submitted with the fresh code.
                otpView.setText("");
                sendOtp();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(OTP.this);
                verifyOtp();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Result code 457 is the same value onBackPressed returns, so the caller sees the
                // header back icon and the system back button alike.
                OTP.this.setResult(457, intent);
                OTP.this.finish();
            }
        });
    }

    // Focuses the OTP field and simulates a tap so the soft keyboard opens.
    private void showKeyboard() {
        try {
            otpView.requestFocus();
            // The 200 ms delay lets the focus request settle before the synthetic down/up pair at
            // (0,0) is dispatched as a tap on the field.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    otpView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    otpView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onOtpSent() {
        //driverAuth is available now.
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        OTP.this.setResult(457, intent);
        OTP.this.finish();
    }

    /**
     * Asynchronous: only a success listener is attached, so on failure deviceToken stays "" and
     * KeyChainManager is not updated.
     */
    void fetchDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                deviceToken = instanceIdResult.getToken();
                Logger.debug("DEVICE TOKEN received");
                // Stored in KeyChainManager so the verify methods can read it from there before
                // falling back to the field.
                KeyChainManager.setDeviceToken(OTP.this, deviceToken);
            }
        });
    }

    /**
     * Starts the Play services SMS Retriever; the success and failure results are only logged and
     * change no state here.
     */
    void startSmsRetriever() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Logger.error("ZHE_SMS onSuccess " + unused);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.error("ZHE_SMS onFailure " + e.getMessage());
            }
        });
    }

    boolean isOtpValid() {
        // Codes shorter than OtpView.CODE_LENGTH are rejected with an alert and no request is
        // sent; a code of that length or longer passes.
        if (otpView.getText().toString().length() < OtpView.CODE_LENGTH) {
            Utils.showCustomAlert(this, getString(R.string.enter_otp_msg), "", false);
            return false;
        }
        return true;
    }

    /**
     * Disables the resend link at once, then counts down one minute in one-second ticks, showing
     * mm:ss in grey until the link is restored.
     */
    void startResendTimer() {
        Logger.error("startTimer IN ");
        resendText.post(new Runnable() {
            @Override
            public void run() {
                resendText.setEnabled(false);
            }
        });
        // Each call creates a new independent timer; nothing here cancels an earlier one.
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Minutes come from the whole milliseconds, and seconds are the total seconds
                // minus those minutes. At the first tick near 60000 ms, minutes is 1 and seconds
                // is 60 - 60 = 0, giving "01:00"; at 59000 ms it is 0 and 59, giving "00:59".
                final String timerTxt = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                resendText.post(new Runnable() {
                    @Override
                    public void run() {
                        resendText.setTextColor(Color.GRAY);
                        resendText.setText(timerTxt);
                    }
                });
            }

            // Restores the resend label, the primary color and the enabled state that the ticks
            // and the start of the timer changed.
            public void onFinish() {
                resendText.setText(R.string.resend_otp);
                resendText.setTextColor(getResources().getColor(R.color.colorPrimary));
                resendText.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onOtpComplete(String enteredOtp) {
        // The entered code is checked against the OTP received with the auth data before verifying.
        if (!enteredOtp.equalsIgnoreCase(driverAuth.otp)) {
            // A mismatch clears the field and shows the enter-code alert, so no request goes to
            // the server for a wrong code.
            otpView.setText("");
            Utils.showCustomAlert(OTP.this, getString(R.string.enter_otp_msg), "", false);
        } else {
            Utils.hideKeyboard(OTP.this);
            // A match still runs the full server check through verifyOtp, including its length
            // check.
            verifyOtp();
        }
    }

    // -------------------------------- Lifecycles ----------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws because
        // the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Called before setContentView, so it runs before the layout is inflated.
        Utils.setAppLanguage(this);
        setContentView(R.layout.otp_layout);
        activityHelper = ActivityHelper.getInstance();
        if (activityHelper != null) {
            activityHelper.onActivityCreated(this, savedInstanceState);
        }
        // Started early so the Firebase token has the most time to arrive before the driver
        // submits a code.
        fetchDeviceToken();
        submitButton = findViewById(R.id.submit_otp_btn);
        resendText = findViewById(R.id.resend_display_txt);
        backIcon = findViewById(R.id.left_icon);
        titleText = findViewById(R.id.title_txt);
        otpView = findViewById(R.id.otp_view);
        // Registers this activity as the pin view's completion listener, which routes a fully
        // typed code to onOtpComplete.
        otpView.setOtpCompletionListener(this);
        backIcon.setImageResource(R.drawable.icz_back25x25);
        titleText.setText(getString(R.string.otp));
        showKeyboard();
        startSmsRetriever();
        setListeners();
        try {
            // Both extras are JSON strings. A JSONException is only printed and leaves driverAuth
            // and mobileInfo unset; this catch handles nothing else.
            String driverAuthString = getIntent().getExtras().getString("driver_auth");
            String mobile = getIntent().getExtras().getString("cMobile");
            Logger.error("cMobile " + mobile);
            driverAuth = new UserAuthentication(new JSONObject(driverAuthString));
            mobileInfo = new JSONObject(mobile);
            onOtpSent();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Started on every create, so the resend link is locked for the first minute after the
        // screen opens.
        startResendTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run again after onStop; unregistering the previous receiver first stops two
        // receivers from being registered at once.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Expects the code under the "OTP" extra. Any exception, including missing
                    // extras, is printed and the broadcast is dropped.
                    String otp = intent.getExtras().getString("OTP");
                    verifyEnteredOtp(otp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering "sms_update" broadcasts to this
        // receiver.
        registerReceiver(smsReceiver, new IntentFilter("sms_update"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart so the receiver does not outlive the activity.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors the onActivityCreated call; the null check covers a helper instance that
        // getInstance did not provide.
        if (activityHelper != null) {
            activityHelper.onActivityResumed(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
