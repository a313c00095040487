/*
 * Shows the settings screen: a menu button, a terms and conditions dialog, a language choice that
 * needs a restart to confirm, and a sound settings dialog. onAttach keeps the context and, when no
 * listener was passed in, uses the host as the ActionCallback. onCreateView then binds the views,
 * the current language and the clicks. Choosing a language goes through a list dialog, which is
 * dismissed, and then a yes/no dialog; on yes the language is saved and the host is told. The
 * terms, confirmation and sound dialogs all go through the host's support fragment manager, so the
 * context must be a FragmentActivity.
 */
package com.seldatix.driver.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.fragment.ChoiceDialogFragment;
import app.language.LanguageManager;
import app.model.language.Language;
import com.seldatix.driver.R;
import com.seldatix.driver.booking.LanguageListDialog;
import com.seldatix.driver.listeners.ActionCallback;

@SuppressLint("ValidFragment")
public class SettingsFragment extends Fragment {
    private Context context;
    private ActionCallback homeListener;

    private TextView titleText;
    private ImageView leftIcon;
    private TextView termsAndConditionsLabel;
    private TextView selectedLanguageText;
    private ConstraintLayout languageLayout;
    private ConstraintLayout soundLayout;
    /**
     * Kept as a field so that its own selection listener can dismiss it.
     */
    private LanguageListDialog languageDialog;
    /**
     * Replaced on each tap; the back listener dismisses whichever instance was last created.
     */
    private TermsAndConditionsFragment termsDialog;


    @SuppressLint("ValidFragment")
    public SettingsFragment(ActionCallback homeListener) {
        // A listener given here takes precedence over the host in onAttach.
        this.homeListener = homeListener;

    }

    /**
     * For the system's re-creation; the listener is then the host, see onAttach.
     */
    public SettingsFragment() {
    }

    private void setClickListeners() {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeListener != null) {
                    homeListener.onMenuClick();
                }
            }
        });

        termsAndConditionsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context must be an androidx.fragment.app.FragmentActivity, otherwise this cast throws.
                FragmentTransaction fm = ((androidx.fragment.app.FragmentActivity)context).getSupportFragmentManager().beginTransaction();

                termsDialog = new TermsAndConditionsFragment(new TermsAndConditionsFragment.BackListener() {
                    @Override
                    public void onBack() {
                        // termsDialog is assigned before this listener can fire, so it refers to
                        // the dialog just created.
                        termsDialog.dismiss();
                    }
                });
                // An empty tag is used, so this dialog cannot be looked up later by tag.
                termsDialog.show(fm, "");
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();

            }
        });

        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAudioSettings();
            }
        });

    }

    private void bindTexts() {
        titleText.setText(getString(R.string.settings));
        LanguageManager languageManager = new LanguageManager(context);
        // Shows the label of the language currently saved, read fresh each time the view is
        // created.
        selectedLanguageText.setText(languageManager.getSelectedLanguage().getLanguageString());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Only fills an empty listener, so one passed to the constructor is never replaced.
        if (homeListener == null && context instanceof ActionCallback) {
            homeListener = (ActionCallback) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment_layout, container, false);
        // bindTexts and setClickListeners below rely on these fields being set.
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        titleText = (TextView) view.findViewById(R.id.title_txt);
        termsAndConditionsLabel = (TextView) view.findViewById(R.id.terms_n_condition_lbl);
        selectedLanguageText = (TextView) view.findViewById(R.id.selected_language_txt);
        languageLayout = (ConstraintLayout) view.findViewById(R.id.language_constraintLayout);
        soundLayout = (ConstraintLayout) view.findViewById(R.id.soundLayout);
        bindTexts();
        setClickListeners();

        return view;
    }

    private void applyLanguage(final Language language) {
        FragmentTransaction fm = ((androidx.fragment.app.FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        androidx.fragment.app.DialogFragment dialogFragment = new ChoiceDialogFragment(context, getString(R.string.restart_required), getString(R.string.restart_required_msg), getString(R.string.yes), getString(R.string.no), new ChoiceDialogFragment.FragmentChoiceListener() {
            @Override
            public void onPositive() {
                // The language is saved and onLanguageChanged called together, and only when a
                // homeListener exists. Without one, choosing yes changes nothing.
                if (homeListener != null) {
                    new LanguageManager(context).setSelectedLanguage(language);
                    homeListener.onLanguageChanged();
                }
            }

            @Override
            public void onNegative() {
            }
        });


        // Not cancellable: the dialog closes only through yes or no, and no leaves the language
        // unchanged.
        dialogFragment.setCancelable(false);
        dialogFragment.show(fm, "confirmationPopUp");


    }

    private void showLanguageDialog() {
        languageDialog = new LanguageListDialog(context, new LanguageListDialog.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(Language language) {
                // The list is closed before the confirmation opens, so only one dialog is shown at
                // a time.
                languageDialog.dismiss();
                applyLanguage(language);
            }
        });
        languageDialog.show();
    }

    private void showAudioSettings() {
        FragmentTransaction fm = ((androidx.fragment.app.FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        // A new instance is made on each tap, so each dialog starts from a fresh fragment.
        SoundSelectionFragment soundSelectionFragment = new SoundSelectionFragment();
        soundSelectionFragment.show(fm, "audioSettingFragment");
    }

}
