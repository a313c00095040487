/*
 * Tests the settings screen and the two screens it opens: sound selection and terms and
 * conditions. Each is reached by tapping a settings row and then looked up in the host's fragment
 * manager by tag. Choices are checked where they end up: the language in LanguageManager, the
 * sound in KeyChainManager, and the terms address in the web view's last loaded URL. Further tests
 * recreate all three fragments from saved state. Another drives the terms page's progress dialog
 * through connectivity broadcasts and web view client callbacks.
 */
package com.seldatix.driver.fragments;

import com.seldatix.driver.Home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.keychain.KeyChainManager;
import app.language.LanguageManager;
import app.model.SoundItem;

import com.seldatix.driver.R;
import com.seldatix.driver.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SettingsTest extends ScreenTest {

    private SettingsFragment settings;

    /**
     * Taps a view on the settings screen and lets the main looper run the transaction it posts. It
     * then returns the fragment held under tag.
     */
    private Fragment tap(int id, String tag) {
        view(settings, id).performClick();
        idle();
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aPickedLanguageIsConfirmedStoredAndHomeRestarted() {
        settings = open(R.id.drawer_settings);
        // English is the language shown before any choice is made.
        assertEquals("English", ((TextView) view(settings, R.id.selected_language_txt)).getText().toString());
        // The language row opens a dialog rather than a fragment, so a null tag is passed and the
        // result is ignored.
        tap(R.id.language_constraintLayout, null);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the second entry must close the list and open a confirm dialog. Only that
        // dialog's positive button stores the choice, here Arabic.
        shadowOf((ListView) list.findViewById(R.id.language_list)).performItemClick(1);
        idle();
        assertFalse(list.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ar", new LanguageManager(context).getSelectedLanguage().getLanguageShort());
        // Confirming finishes the host and starts Home.
        assertTrue(host.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSoundIsPreviewedConfirmedAndStoredForTheRequestPopup() throws Exception {
        settings = open(R.id.drawer_settings);
        Fragment sounds = tap(R.id.soundLayout, "audioSettingFragment");
        RecyclerView list = view(sounds, R.id.recyclerView);
        // The sound list holds five entries, and the first is marked as selected before any choice
        // is made.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.isSelectedIcn).getVisibility());

        String tone = "android.resource://com.seldatix.driver/raw/ba_sound1";
        // Registers the sound's URI with ShadowMediaPlayer, giving a 300 ms duration and no
        // preparation delay, so the player can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(tone)), new ShadowMediaPlayer.MediaInfo(300, 0));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Lowers the alarm stream to 1. The preview can then be seen raising it to the stream
        // maximum, and confirming the choice setting it back to 1.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.playBtn).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Tapping the row opens a confirm dialog. Its done button stores the chosen sound, closes
        // the sound list and returns the alarm volume.
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done_btn).performClick();
        idle();
        SoundItem stored = KeyChainManager.getBaSound(context);
        assertEquals("ba_sound1", stored.getRawSoundName());
        assertEquals(tone, stored.getAudioUri());
        // The stored URI must open through the content resolver, so it names a sound resource that
        // exists in the app.
        assertNotNull(context.getContentResolver().openInputStream(Uri.parse(stored.getAudioUri())));
        assertFalse(sounds.isAdded());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void termsAndConditionsLoadTheTermsPage() {
        settings = open(R.id.drawer_settings);
        Fragment terms = tap(R.id.terms_n_condition_lbl, "");
        WebView page = view(terms, R.id.tnc_web_view);
        // The query asks for the English page with its header turned off.
        assertEquals("http://localhost:8089/terms?lang=en&noheader=true", shadowOf(page).getLastLoadedUrl());
        // The left icon must remove the terms screen.
        view(terms, R.id.left_icon).performClick();
        idle();
        assertFalse(terms.isAdded());
    }

    @Test
    public void settingsItsSoundsAndItsTermsComeBackFromTheirSavedState() {
        // restored hands the open settings fragment's state to a new instance. The title and the
        // shown language must come back.
        settings = restored(open(R.id.drawer_settings), instantiate(SettingsFragment.class));
        assertEquals(context.getString(R.string.settings), text(settings, R.id.title_txt));
        assertEquals("English", text(settings, R.id.selected_language_txt));

        // The sound screen rebuilt from saved state must still list all five sounds and still
        // close from its left icon.
        Fragment sounds = restored(tap(R.id.soundLayout, "audioSettingFragment"), new SoundSelectionFragment());
        assertEquals(5, ((RecyclerView) view(sounds, R.id.recyclerView)).getAdapter().getItemCount());
        view(sounds, R.id.left_icon).performClick();
        idle();
        assertFalse(sounds.isAdded());

        // The terms screen is rebuilt with an empty callback and must load the same page again.
        Fragment terms = restored(tap(R.id.terms_n_condition_lbl, ""), new TermsAndConditionsFragment(() -> { }));
        assertEquals(context.getString(R.string.terms_and_conditions), text(terms, R.id.title_txt));
        assertEquals("http://localhost:8089/terms?lang=en&noheader=true", shadowOf((WebView) view(terms, R.id.tnc_web_view)).getLastLoadedUrl());
    }

    @Test
    public void theTermsPageLoadsOnceAtATimeAndAgainAfterAFailure() {
        settings = open(R.id.drawer_settings);
        WebView page = view(tap(R.id.terms_n_condition_lbl, ""), R.id.tnc_web_view);
        // Opening the terms shows a progress dialog while the page loads.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        // another connectivity broadcast while the page loads
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // If the extra broadcast had started a second load, its progress dialog would still be
        // showing at the check below.
        idle();
        String url = shadowOf(page).getLastLoadedUrl();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A host lookup error followed by page-finished stands for a failed load. After it,
        // neither the first progress dialog nor any later one may be showing.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(page, url);
        idle();
        assertFalse(loading.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());

        // the failed page loads again on the next connection
        ShadowDialog.getLatestDialog().dismiss();
        // After the latest dialog is dismissed, a new connectivity broadcast must load the page
        // again, behind a fresh progress dialog.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
