/*
 * Walks the login flow by hand, following each started intent. Splash leads to the phone entry
 * screen, which starts the OTP screen for a result, and that screen's result is handed back with
 * receiveResult. The backend is started on port 8089 before each test and stopped after it. Tests
 * read the token and code the backend returned from the OTP intent's driver_auth extra. That lets
 * them type the code, or broadcast it inside an SMS, without a real message. The await helper
 * idles the main looper between polls so callbacks posted to it run.
 */
package com.seldatix.driver.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.keychain.KeyChainManager;

import backend.BackendServer;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hbb20.CountryCodePicker;
import com.seldatix.driver.Home;
import com.seldatix.driver.R;
import com.seldatix.driver.Splash;
import com.seldatix.sdk.common.pinview.OtpView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import model.auth.UserAuthentication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login by phone and OTP from the app's start (Splash) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private CaptureMobileNumber phoneEntry;
    private Intent otpIntent;

    @Before
    public void start() {
        BackendServer.start(8089);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The phone screen is built from the intent Splash started, so it receives whatever Splash
        // put in it.
        phoneEntry = Robolectric.buildActivity(CaptureMobileNumber.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((CountryCodePicker) phoneEntry.findViewById(R.id.ccp)).setCountryForNameCode("KW");
        // With Kuwait chosen above, entered numbers get the +965 code. The loop drains the
        // start-for-result requests queued during setup, so enterNumber later sees only the OTP
        // request.
        while (shadowOf(phoneEntry).getNextStartedActivityForResult() != null) {
            // the phone entry screen itself and the location permission prompt
        }
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to ten seconds and fails the test with "timed out" once the deadline
        // passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the title of the latest dialog only while it is showing, else null. A showing
        // dialog without a tv_title view would throw here.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString() : null;
    }

    private void enterNumber(String number) throws InterruptedException {
        ((EditText) phoneEntry.findViewById(R.id.phone_number_edt)).setText(number);
        phoneEntry.findViewById(R.id.get_otp_btn).performClick();
        // Waits for the OTP request using peek, then takes it off the queue. Its intent is kept
        // both for building the OTP screen and for handing back the result.
        await(() -> shadowOf(phoneEntry).peekNextStartedActivityForResult() != null);
        otpIntent = shadowOf(phoneEntry).getNextStartedActivityForResult().intent;
    }

    private OTP otpScreen(String number) throws Exception {
        enterNumber(number);
        return Robolectric.buildActivity(OTP.class, otpIntent).setup().get();
    }

    /** The code the server sent with the token (the SMS's content). */
    private String sentCode() throws Exception {
        return new JSONObject(otpIntent.getStringExtra("driver_auth")).getString("otp");
    }

    /** Hands the OTP screen's result back to the phone entry screen, as the system does. */
    private void finishLogin(OTP otp) throws InterruptedException {
        // Waits until the OTP screen finishes, then delivers its result code and data to the phone
        // screen as a returning activity would.
        await(otp::isFinishing);
        shadowOf(phoneEntry).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
    }

    @Test
    public void validNumberStoresTheTokenAndOpensTheOtpScreen() throws Exception {
        // The space is dropped: the stored phone number is the eight digits, and the country code,
        // ISO code and name come from the picker.
        enterNumber("555 12345");
        assertEquals(OTP.class.getName(), otpIntent.getComponent().getClassName());
        JSONObject auth = new JSONObject(otpIntent.getStringExtra("driver_auth"));
        // The token from the backend reply must already be stored when the OTP screen is
        // requested.
        assertEquals(auth.getString("token"), KeyChainManager.getAccessToken(phoneEntry).getToken());
        JSONObject mobile = new JSONObject(otpIntent.getStringExtra("cMobile"));
        assertEquals("+965", mobile.getString("country_code"));
        assertEquals("55512345", mobile.getString("phone_number"));
        assertEquals("KW", mobile.getString("country_iso_code"));
        assertEquals("Kuwait", mobile.getString("country_name"));
    }

    @Test
    public void otpTypedInVerifiesStoresTheDriverAndOpensHome() throws Exception {
        OTP otp = otpScreen("55512345");
        String code = sentCode();
        ((OtpView) otp.findViewById(R.id.otp_view)).setText(code);
        finishLogin(otp);
        // The OTP screen finishes with result 19 after a verified code. The phone screen then
        // starts Home and finishes itself.
        assertEquals(19, shadowOf(otp).getResultCode());
        assertEquals("+965 55512345", KeyChainManager.getDriverDetails(phoneEntry).getMobileNumber().toDisplayString());
        assertEquals(Home.class.getName(), shadowOf(phoneEntry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(phoneEntry.isFinishing());
    }

    @Test
    public void tooShortNumberShowsTheAlertAndSendsNothing() throws Exception {
        ((EditText) phoneEntry.findViewById(R.id.phone_number_edt)).setText("123 45");
        phoneEntry.findViewById(R.id.get_otp_btn).performClick();
        // Six digits are too short: once the looper runs, the alert shows and no OTP screen is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(phoneEntry.getString(R.string.enter_valid_number), shownAlert());
        assertNull(shadowOf(phoneEntry).getNextStartedActivityForResult());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesWith457() {
        phoneEntry.onBackPressed();
        // A second press two seconds later counts as a first press again. Only the third press,
        // right after it, leaves with result 457.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        phoneEntry.onBackPressed();
        assertFalse(phoneEntry.isFinishing());
        phoneEntry.onBackPressed();
        assertTrue(phoneEntry.isFinishing());
        assertEquals(457, shadowOf(phoneEntry).getResultCode());
    }

    @Test
    public void wrongTypedCodeIsRefusedAndCleared() throws Exception {
        OTP otp = otpScreen("55512345");
        String code = sentCode();
        OtpView field = otp.findViewById(R.id.otp_view);
        // Picks a wrong code that differs from whatever the server sent.
        field.setText(code.equals("1111") ? "2222" : "1111");
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong typed code empties the field and shows the enter-otp alert, leaving the screen
        // open.
        assertEquals("", field.getText().toString());
        assertEquals(otp.getString(R.string.enter_otp_msg), shownAlert());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void resendAfterTheCountdownSendsANewCodeThatLogsIn() throws Exception {
        OTP otp = otpScreen("55512345");
        TextView resend = otp.findViewById(R.id.resend_display_txt);
        // At 30 seconds the resend link is still disabled. At 60 seconds it is enabled and shows
        // the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(resend.isEnabled());
        assertEquals(otp.getString(R.string.resend_otp), resend.getText().toString());

        // Comparing by identity with the first auth shows when the resend reply has replaced
        // driverAuth. The new code it carries must then log in.
        UserAuthentication first = otp.driverAuth;
        resend.performClick();
        await(() -> otp.driverAuth != first);
        ((OtpView) otp.findViewById(R.id.otp_view)).setText(otp.driverAuth.otp);
        finishLogin(otp);
        assertEquals(19, shadowOf(otp).getResultCode());
    }

    private void sms(String message) {
        // Sends the SMS Retriever broadcast with a success status and the message text, in the
        // form Play services delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
    }

    @Test
    public void smsCodeIsTakenOutOfTheMessageAndLogsIn() throws Exception {
        OTP otp = otpScreen("55512345");
        String code = sentCode();
        // The code sits inside the message text, and the screen must pick it out and log in
        // without typing.
        sms("<#> Your Seldatix code is " + code + "\nFA+9qCX9VSu");
        finishLogin(otp);
        assertEquals(19, shadowOf(otp).getResultCode());
        assertEquals(Home.class.getName(), shadowOf(phoneEntry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScreenHearsTheSmsCodeThroughOneReceiverClosedToOtherApps() throws Exception {
        enterNumber("55512345");
        ActivityController<OTP> screen = Robolectric.buildActivity(OTP.class, otpIntent).setup();
        // After a pause, stop, restart and resume, exactly one receiver for sms_update may remain,
        // and it must be registered as not exported.
        screen.pause().stop().restart().resume();
        List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("sms_update")).toList();
        assertEquals(1, receivers.size());
        assertTrue((receivers.get(0).flags & Context.RECEIVER_NOT_EXPORTED) != 0);
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessageAndClearsTheField() throws Exception {
        OTP otp = otpScreen("55512345");
        String code = sentCode();
        OtpView field = otp.findViewById(R.id.otp_view);
        // Two digits are typed first, so the test can see the field cleared after the server
        // refuses the code from the SMS.
        field.setText("12");
        sms("<#> Your Seldatix code is " + (code.equals("1111") ? "2222" : "1111") + "\nFA+9qCX9VSu");
        // The server's refusal text appears in an AlertDialog, the field empties, and the screen
        // stays open.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid OTP".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        await(() -> field.getText().length() == 0);
        assertFalse(otp.isFinishing());
    }

    @Test
    public void otpScreenStoresTheDeviceToken() throws Exception {
        OTP otp = otpScreen("55512345");
        shadowOf(Looper.getMainLooper()).idle();
        // Once the OTP screen has run, the Firebase instance token must be stored as the device
        // token.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), KeyChainManager.getDeviceToken(otp));
    }
}
