/*
 * Exercises two helpers. The QR generator's bitmap must contain exactly two opaque colours. The
 * sound controller must survive being asked twice to play a tone whose player fails in prepare.
 * The nested shadow makes every MediaPlayer fail in prepare, but only for the test that names it
 * in its Config.
 */
package com.seldatix.driver.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The QR code of the rewards screen and the tone player of the ride request.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theQrCodeIsDrawnInItsTwoOpaqueColours() {
        Bitmap code = QrCodeGenerator.getInstance(context).setContent("https://links.rides.example/abc")
                .setErrorCorrection(ErrorCorrectionLevel.Q).setMargin(2).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Putting every pixel into a set shows that no third colour, such as a blended or
        // transparent pixel, appears anywhere; both expected values carry full alpha.
        assertEquals(Set.of(0xFFFFFFFF, 0xFF282946), Arrays.stream(pixels).boxed().collect(Collectors.toSet()));
    }

    /** A player that fails to prepare, as it does with an unreadable tone. */
    @Implements(MediaPlayer.class)
    public static class UnreadableTone extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void prepare() {
            // This override declares no checked exception, so the IOException is thrown through
            // fail. There E is inferred as RuntimeException, and the checked exception escapes
            // without a throws clause.
            UnreadableTone.<RuntimeException>fail(new IOException("unreadable"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void fail(Throwable e) throws E {
            throw (E) e;
        }
    }

    @Test
    @Config(shadows = UnreadableTone.class)
    public void aToneThatFailedToPrepareCanBePlayedAgain() {
        String tone = "android.resource://com.seldatix.driver/raw/cancel_sound_2";
        // Registers the tone's data source with a 300 ms duration and no preparation delay;
        // without this, the shadow player has no media for that URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(tone)), new ShadowMediaPlayer.MediaInfo(300, 0));
        // Each new player copies a real player's reaction to calls made in the wrong state. Misuse
        // after the failed prepare then shows up instead of being silently accepted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        SoundController sound = new SoundController(context);
        sound.playRingtone(tone);
        // The second call is the check: the test passes only if playing again throws nothing after
        // the first prepare failed.
        sound.playRingtone(tone);
    }
}
