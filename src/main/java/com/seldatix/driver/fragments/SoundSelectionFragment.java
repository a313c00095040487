/*
 * Shows a full-screen dialog listing sounds from SoundListAdapter. Picking one opens a yes/no
 * TwoActionDialog. Yes stores the sound with KeyChainManager.setBaSound and closes the list, while
 * no leaves it open for another choice. The adapter plays the previews, and the fragment stops
 * playback when it pauses, is destroyed or is closed by the back icon.
 */
package com.seldatix.driver.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldatix.driver.booking.TwoActionDialog;
import app.dialog.listener.ChoiceListener;
import app.keychain.KeyChainManager;
import app.model.SoundItem;
import com.seldatix.driver.R;
import com.seldatix.driver.adapter.SoundListAdapter;

@SuppressLint("ValidFragment")
public class SoundSelectionFragment extends DialogFragment {

    ImageView leftIcon;
    TextView titleText;
    RecyclerView soundList;
    SoundListAdapter adapter;
    LinearLayoutManager layoutManager;

    private void setupAdapter() {
        // The adapter reports each selection through this override, which only asks for
        // confirmation.
        adapter = new SoundListAdapter(getContext()) {
            @Override
            public void onSoundSelected(SoundItem sound, int position) {
                confirmSoundSelection(sound, position);
            }
        };
        soundList.setAdapter(adapter);
    }

    void confirmSoundSelection(final SoundItem sound, final int position) {
        // A new dialog is built and shown on each selection; nothing is stored until the positive
        // action runs.
        new TwoActionDialog(getContext(), false,
                getString(R.string.info), getString(R.string.sound_selection_confirmation_msg),
                getString(R.string.yes), getString(R.string.no), new ChoiceListener() {
            @Override
            public void onPositive() {
                try {
                    // If saving throws, dismiss is not reached and the list stays open.
                    KeyChainManager.setBaSound(getContext(), sound);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegative() {
            }
        }).show();
    }

    /**
     * Preview playback is stopped here, in onDestroy and on the back icon, so it is never left to the
     * adapter alone.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The adapter is created in onCreateView, which runs before the fragment can pause, so it
        // exists here.
        adapter.stopPlayback();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final int style;
        final int theme;
        // Both branches keep the title off. Below API 21 the Material themes do not exist, so a
        // device-default theme is used instead.
        if (Build.VERSION.SDK_INT < 21) {
            style = STYLE_NO_TITLE;
            theme = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
        } else {
            style = STYLE_NO_TITLE;
            theme = android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        }
        // setStyle must take effect before the dialog is built, which happens after onCreate, so
        // it is called first here.
        setStyle(style, theme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.audio_setting_fragment_layout, container, false);

        leftIcon = (ImageView) rootView.findViewById(R.id.left_icon);
        titleText = (TextView) rootView.findViewById(R.id.title_txt);
        titleText.setText(R.string.select_sound);

        soundList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        soundList.setLayoutManager(layoutManager);
        soundList.setItemAnimator(new DefaultItemAnimator());


        // The left icon becomes a back arrow that stops any preview before closing.
        leftIcon.setImageResource(R.drawable.icz_back25x25);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.stopPlayback();
                dismiss();
            }
        });
        // The back listener reads adapter only when tapped, so creating the adapter after setting
        // the listener is fine.
        setupAdapter();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, again stopping whatever preview may still be playing.
        adapter.stopPlayback();
    }

}
