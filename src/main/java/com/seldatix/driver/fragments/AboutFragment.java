/*
 * Shows the About screen: the app version, a test-build switch, and rows that dial support
 * numbers, start an email or share to WhatsApp. onAttach keeps the context and may adopt the host
 * as the ActionCallback. onCreateView then looks up every view, loads the driver profile from
 * KeyChainManager, fills the views and only after that binds the listeners. The handlers read the
 * fields set in that pass, the context from onAttach and the driver loaded there. The left icon
 * hands control back to the host through callback.onMenuClick.
 */
package com.seldatix.driver.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.AppConfig;
import app.keychain.KeyChainManager;
import app.data.profile.Driver;
import app.logging.Logger;
import app.ui.Utils;
import com.seldatix.driver.listeners.ActionCallback;
import com.seldatix.driver.whatsapp.WhatsAppHelper;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class AboutFragment extends Fragment {

    private TextView versionText;
    private TextView emailText;
    private LinearLayout callLayout, call800Layout, call801Layout,call802Layout, call803Layout;
    /**
     * Set in onAttach; populateViews reads it for the version name, and the WhatsApp handlers pass
     * it to WhatsAppHelper.share.
     */
    private Context context;
    /**
     * Loaded on each view creation with a non-null getContext(). Otherwise it stays null, and the
     * WhatsApp handlers then throw inside their try blocks, which only print the error.
     */
    Driver driver;

    /**
     * Either passed to the constructor or taken from the host in onAttach; it may stay null, so
     * the menu tap checks it first.
     */
    private ActionCallback callback;
    private LinearLayout whatsapp800Layout, whatsapp801Layout,whatsapp802Layout, whatsapp803Layout;
    private ImageView leftIcon;
    private TextView titleText;
    /**
     * Mirrors the test-build flag in KeyChainManager: populateViews reads the flag into it, and
     * its change listener writes it back.
     */
    private Switch testBuildSwitch;

    /**
     * Used when the host creates the fragment with its callback directly.
     */
    @SuppressLint("ValidFragment")
    public AboutFragment(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * For the system's re-creation; the callback is then the host, see onAttach.
     */
    public AboutFragment() {
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so the
     * user still confirms it. The number is put after the tel: prefix as it stands, with no
     * formatting or validation.
     */
    private void dialPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Every field used here is dereferenced without a null check, so this must run after the view
     * lookups in onCreateView.
     */
    private void bindListeners() {
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        // The main row dials phone_number_in_about. The four rows below each dial their own extra
        // number, with suffixes 0 to 3 matching the 800 to 803 view ids.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(getString(com.seldatix.driver.R.string.phone_number_in_about));
            }
        });

        call800Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(getString(com.seldatix.driver.R.string.phone_number_extra_in_about0));
            }
        });

        call801Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(getString(com.seldatix.driver.R.string.phone_number_extra_in_about1));
            }
        });
        call802Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(getString(com.seldatix.driver.R.string.phone_number_extra_in_about2));
            }
        });
        call803Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialPhone(getString(com.seldatix.driver.R.string.phone_number_extra_in_about3));
            }
        });


        // Each WhatsApp row pairs the same extra number as its call row with the driver's name.
        // Any exception inside is printed, and the tap has no other effect.
        whatsapp800Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    WhatsAppHelper.share(context, getString(com.seldatix.driver.R.string.phone_number_extra_in_about0),driver.getFullName().getFullName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        whatsapp801Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    WhatsAppHelper.share(context, getString(com.seldatix.driver.R.string.phone_number_extra_in_about1),driver.getFullName().getFullName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        whatsapp802Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    WhatsAppHelper.share(context, getString(com.seldatix.driver.R.string.phone_number_extra_in_about2),driver.getFullName().getFullName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        whatsapp803Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    WhatsAppHelper.share(context, getString(com.seldatix.driver.R.string.phone_number_extra_in_about3),driver.getFullName().getFullName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Without a callback the tap is ignored.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.onMenuClick();
                }
            }
        });

        // Fires on every user toggle and writes the new state straight to KeyChainManager, with no
        // confirmation.
        testBuildSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               KeyChainManager.setIsTestBuild(getContext(), isChecked);
            }
        });

    }

    /**
     * Builds a text/plain ACTION_SEND with a one-element recipient array and a subject, both taken
     * from string resources. It wraps the intent in a chooser so the user picks the mail app.
     */
    private void sendEmail() {
        Logger.info("Send email", "");

        String[] TO = {getString(com.seldatix.driver.R.string.email_in_about)};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(com.seldatix.driver.R.string.mail_subject));

        try {
            // The success log fires once the chooser starts, not when mail is sent. If starting
            // fails, the catch logs that no email client is installed.
            startActivity(Intent.createChooser(emailIntent, getString(com.seldatix.driver.R.string.send_mail)));
            Logger.info("Finished sending email...", "");
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("There is no email client installed.");
        }
    }

    private void populateViews() {
        titleText.setText(getString(com.seldatix.driver.R.string.about));
        // The text is two lines: the version name, then DEBUG when AppConfig.debugEnabled is set,
        // otherwise an empty second line.
        versionText.setText(String.format("%s\n%s", Utils.getAppVersionName(context), (AppConfig.debugEnabled)?"DEBUG":""));
        // If reading the flag throws, the switch keeps its layout default.
        try {
            testBuildSwitch.setChecked(KeyChainManager.getIsTestBuild(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the given context for populateViews and the click handlers, and takes the host as the
     * callback when re-created without one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement ActionCallback can still attach; the callback then stays
        // null.
        if (callback == null && context instanceof ActionCallback) {
            callback = (ActionCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(com.seldatix.driver.R.layout.about_fragment_layout, container, false);
        versionText = (TextView) rootView.findViewById(com.seldatix.driver.R.id.version_txt);
        emailText = (TextView) rootView.findViewById(com.seldatix.driver.R.id.email_txt);
        callLayout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.call_btn_layout);
        call800Layout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.call_btn_800);
        call801Layout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.call_btn_801);

        call802Layout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.call_btn_802);
        call803Layout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.call_btn_803);

        whatsapp800Layout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.whatsapp_layout_800);
        whatsapp801Layout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.whatsapp_layout_801);
        whatsapp802Layout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.whatsapp_layout_802);
        whatsapp803Layout = (LinearLayout) rootView.findViewById(com.seldatix.driver.R.id.whatsapp_layout_803);


        leftIcon = (ImageView) rootView.findViewById(com.seldatix.driver.R.id.left_icon);
        titleText = (TextView) rootView.findViewById(com.seldatix.driver.R.id.title_txt);
        testBuildSwitch = (Switch) rootView.findViewById(com.seldatix.driver.R.id.enable_test_build);

        if (getContext() != null) {
            driver = KeyChainManager.getDriverDetails(getContext());
        }
        // populateViews must run before bindListeners. The switch then has no listener when
        // setChecked runs, so loading the saved flag does not write it straight back.
        populateViews();
        bindListeners();
        return rootView;
    }

}
