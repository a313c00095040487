/*
 * Checks the two ways out of the splash screen under Robolectric. With nothing stored, the splash
 * starts the phone-number screen and finishes once that screen hands back a result. With an access
 * token and driver details in the keychain, the splash starts Home and finishes.
 */
package com.seldatix.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import app.data.profile.Driver;
import app.keychain.KeyChainManager;

import com.hbb20.CountryCodePicker;
import com.mobile.app.core.auth.AccessToken;
import com.seldatix.driver.login.CaptureMobileNumber;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutLoginSplashOpensPhoneEntryAndClosesWhenTheDriverBacksOut() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // getNextStartedActivity pops the intent that the splash recorded while setup ran its
        // lifecycle, so the same intent, extras included, can build the phone screen.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(CaptureMobileNumber.class.getName(), next.getComponent().getClassName());

        CaptureMobileNumber screen = Robolectric.buildActivity(CaptureMobileNumber.class, next).setup().get();
        assertTrue(screen.findViewById(R.id.ccp) instanceof CountryCodePicker);
        assertEquals(screen.getString(R.string.get_otp), ((Button) screen.findViewById(R.id.get_otp_btn)).getText().toString());

        // Delivers a result with no data for the intent the splash started, as if the phone screen
        // was left; the splash must then be finishing.
        shadowOf(splash.get()).receiveResult(next, 457, null);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void withStoredLoginSplashOpensHome() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Both the token and the driver record are stored before the splash is built, because the
        // splash decides where to go during setup.
        KeyChainManager.setAccessToken(context, new AccessToken("token-1"));
        KeyChainManager.setDriverDetails(context, new Driver(new JSONObject("{\"_id\":\"d1\"}")));

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
