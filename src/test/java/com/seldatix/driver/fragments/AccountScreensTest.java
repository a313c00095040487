/*
 * Drives the drawer screens of the host set up by ScreenTest. It covers rewards (referral count,
 * copy, share and QR code), the profile and logout, the about screen with its contact actions and
 * test-build switch, and the privacy page, plus bringing screens back from saved or recreated
 * state. Network calls are turned into futures through callback and waited on with a timeout.
 * Screen updates that arrive later are polled for with await.
 */
package com.seldatix.driver.fragments;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.seldatix.driver.login.CaptureMobileNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import app.keychain.KeyChainManager;
import app.remote.api.AccountApi;
import app.remote.api.UserApi;

import com.seldatix.driver.R;
import com.seldatix.driver.ScreenTest;
import com.seldatix.driver.dialogs.ProfileFragment;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class AccountScreensTest extends ScreenTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rewardsShowTheCodeItsQrAndTheReferralCountCopyAndShare() throws Exception {
        // A second phone number signs in with the driver's referral code first, so the rewards
        // screen has one referral to count. The 10-second wait keeps a lost reply from hanging the
        // test.
        CompletableFuture<Object> referred = new CompletableFuture<>();
        new UserApi(context).login(new JSONObject().put("country_code", "+965").put("phone_number", "55598765")
                .put("referral_code", driver.getReferralCode()), callback(UserApi.UserCallback.class, referred));
        referred.get(10, TimeUnit.SECONDS);

        RewardsFragment rewards = open(R.id.drawer_rewards);
        // The count arrives asynchronously, so the test polls until it reads "1", the single
        // sign-up made above.
        await(() -> text(rewards, R.id.count_txt).equals("1"));
        assertEquals(driver.getReferralCode(), text(rewards, R.id.ref_code_txt));

        view(rewards, R.id.copy_txt).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(driver.getReferralCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(rewards, R.id.invite_friend_btn).performClick();
        // The invite button starts a chooser, so the actual send intent is nested inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(message, message.startsWith("Get 0.100 KWD off your first ride.\nUse my referral code: " + driver.getReferralCode()));
        // (?s) lets the dot match the newlines between the message lines. The link must end in
        // exactly 17 word characters.
        assertTrue(message, message.matches("(?s).*Download the app: https://links\\.rides\\.example/\\w{17}"));
        // The QR code must encode exactly the link that ends the message, taken as the text after
        // its last space.
        assertEquals(message.substring(message.lastIndexOf(' ') + 1), scan(view(rewards, R.id.qr_code)));
    }

    /** Reads the QR code off the view as the screen draws it, as a phone camera does. */
    private static String scan(View view) throws Exception {
        // Draws the view into a new bitmap at its laid-out size, which needs real layout and the
        // native graphics the test turns on.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(drawn.getWidth(), drawn.getHeight(), pixels)));
        // ALSO_INVERTED lets the reader also try light-on-dark, so decoding does not depend on
        // which of the two colours is darker.
        return new MultiFormatReader().decode(image, Map.of(DecodeHintType.ALSO_INVERTED, true)).getText();
    }

    @Test
    public void profileShowsTheDriverAndLogoutAsksEndsTheSessionAndLogsOut() throws Exception {
        ProfileFragment profile = open(R.id.drawer_profile);
        assertEquals("Driver", text(profile, R.id.user_name_txt));
        assertEquals("55512345", text(profile, R.id.user_last_name_txt));
        assertEquals(driver.getMobileNumber().toDisplayString(), text(profile, R.id.phone_number_txt));
        ImageView photo = view(profile, R.id.user_image);
        await(() -> photo.getDrawable().getIntrinsicWidth() == 1);   // the 1-pixel picture the backend serves

        // Logout first asks in an alert; idling puts the alert on screen before its positive
        // button is pressed.
        view(profile, R.id.logout_btn).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out finishes asynchronously, so the test waits for the host to be finishing
        // before reading the next started screen.
        await(host::isFinishing);
        assertEquals(CaptureMobileNumber.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(profile.isAdded());
        CompletableFuture<Object> history = new CompletableFuture<>();
        // A history request made after logout must be refused with a cause whose message starts
        // with "Unauthorized"; if the request succeeds, the test fails.
        new AccountApi(context).getBookingHistory(1, callback(AccountApi.AccountByIdCallback.class, history));
        try {
            history.get(10, TimeUnit.SECONDS);
            throw new AssertionError("the token still works");
        } catch (ExecutionException refused) {
            assertTrue(refused.getCause().getMessage(), refused.getCause().getMessage().startsWith("Unauthorized"));
        }
    }

    @Test
    public void theProfileIsRestoredWhenTheScreenIsRecreated() {
        // After the screen is recreated, the restored fragment must still show the driver's name.
        ProfileFragment profile = recreated(new ProfileFragment(host, host));
        assertEquals("Driver", text(profile, R.id.user_name_txt));
    }

    @Test
    public void aboutShowsTheVersionDialsChatsMailsAndStoresTheTestBuildSwitch() {
        AboutFragment about = open(R.id.drawer_about);
        // The version field is expected to show the version name and the build type on two lines.
        assertEquals("1.0\nDEBUG", text(about, R.id.version_txt));
        view(about, R.id.call_btn_801).performClick();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+96522200801", dial.getDataString());
        view(about, R.id.whatsapp_layout_802).performClick();
        String chat = shadowOf(host).getNextStartedActivity().getDataString();
        // The greeting travels as the text query parameter, so it is read back decoded instead of
        // being matched in the raw link.
        assertTrue(chat, chat.startsWith("whatsapp://send?phone=+96522200802&text=") && Uri.parse(chat).getQueryParameter("text").endsWith("Hi, This is Driver 55512345 from RideCo."));
        view(about, R.id.email_txt).performClick();
        Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@rides.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The switch starts off in a fresh test, and one click must store it as on in the
        // keychain.
        assertFalse(KeyChainManager.getIsTestBuild(context));
        view(about, R.id.enable_test_build).performClick();
        assertTrue(KeyChainManager.getIsTestBuild(context));
        view(about, R.id.left_icon).performClick();
        DrawerLayout drawer = host.findViewById(R.id.drawer_layout);
        // Opening the drawer is animated, so its state is read only after settle.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void privacyPolicyLoadsTheSupportPageAndItsIconOpensTheDrawer() {
        TermsFragment privacy = open(R.id.drawer_privacy);
        assertEquals(context.getString(R.string.privacy_policy), text(privacy, R.id.title_txt));
        WebView page = view(privacy, R.id.tnc_web_view);
        // The privacy page must load the backend's support page with its language and no-header
        // parameters, with JavaScript turned on.
        assertEquals("http://localhost:8089/support?lang=en&noheader=true", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // the header icon opens the drawer, and the page is no dialog over it
        view(privacy, R.id.left_icon).performClick();
        DrawerLayout drawer = host.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // getDialog is null when the fragment is shown in the screen itself and not as a dialog.
        assertNull(privacy.getDialog());
    }

    @Test
    public void aboutAndPrivacyComeBackFromTheirSavedState() {
        // Each screen is opened and then restored into a fresh instance: the about screen from
        // instantiate, the privacy screen built with the host.
        AboutFragment about = restored(open(R.id.drawer_about), instantiate(AboutFragment.class));
        assertEquals("1.0\nDEBUG", text(about, R.id.version_txt));
        view(about, R.id.left_icon).performClick();
        DrawerLayout drawer = host.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        TermsFragment privacy = restored(open(R.id.drawer_privacy), new TermsFragment(host));
        assertEquals(context.getString(R.string.privacy_policy), text(privacy, R.id.title_txt));
    }

    @Test
    public void withoutAStoredDriverTheInviteSharesTheLinkWithAnEmptyCode() throws Exception {
        // With the driver details cleared, the referral code is empty, so the code line must still
        // appear with nothing after the colon.
        KeyChainManager.clearDriverDetails(context);
        RewardsFragment rewards = open(R.id.drawer_rewards);
        // The invite is tapped only once the QR view holds a bitmap drawable.
        await(() -> ((ImageView) view(rewards, R.id.qr_code)).getDrawable() instanceof BitmapDrawable);
        view(rewards, R.id.invite_friend_btn).performClick();
        String message = shadowOf(host).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.startsWith("Get 0.100 KWD off your first ride.\nUse my referral code: \n"));
    }
}
