/*
 * Shows the terms and conditions page in a full-screen dialog, in a WebView that loads the URL
 * from Utils.getTermsUrl. Loading is driven by a connectivity receiver registered in onResume:
 * each reported connection calls loadTermsPage while shouldLoadPage is true. The WebViewClient
 * sets that flag back to true only when a load failed, so a failed load is retried on the next
 * reported connection. The back icon hands control to the BackListener given at construction.
 */
package com.seldatix.driver.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seldatix.driver.R;

import app.logging.Logger;
import app.ui.Utils;

@SuppressLint("ValidFragment")
public class TermsAndConditionsFragment extends DialogFragment {

    WebView termsWebView;
    ImageView leftIcon;
    TextView titleText;
    private BackListener listener;
    private Context context;
    /**
     * Cleared when a load starts and set again when it fails, so one load runs at a time and a
     * failed one is retried on the next connection.
     */
    private boolean shouldLoadPage = true;

    /**
     * A broadcast without EXTRA_NO_CONNECTIVITY counts as connected.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity) {
                onConnectionFound();
            } else {
                onConnectionLost();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);
        Utils.isNetworkConnected(context, true);
    }

    /**
     * Implemented by the host to react when the back icon is tapped.
     */
    interface BackListener {
        public void onBack();
    }

    @SuppressLint("ValidFragment")
    public TermsAndConditionsFragment(BackListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when Utils.isNetworkConnected returns false, which leaves shouldLoadPage set so
     * the next connection broadcast tries again; any exception during setup is caught and printed.
     */
    void loadTermsPage() {
        try {
            if (Utils.isNetworkConnected(getContext(), true)) {
                shouldLoadPage = false;
                final ProgressDialog progressDialog = Utils.showProgressDialog(getContext(), getString(R.string.loading), getString(R.string.wait));

                // JavaScript is enabled on every call, before the client is attached and the URL
                // is loaded.
                termsWebView.getSettings().setJavaScriptEnabled(true);

                // A new client is attached for each load, so each load has its own failed flag and
                // progress dialog.
                termsWebView.setWebViewClient(new WebViewClient() {
                    // The WebView reports a failed page as finished too.
                    boolean failed;

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        // A failed load sets shouldLoadPage back to true so the next reported
                        // connection retries it; a successful load leaves it false.
                        shouldLoadPage = failed;
                        progressDialog.dismiss();
                    }


                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        failed = true;
                        Utils.showCustomAlert(getActivity(), description, "", false);
                        progressDialog.dismiss();
                    }

                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                        // Forwards to the older overload, which marks the load as failed and shows
                        // the alert.
                        onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                        progressDialog.dismiss();
                    }
                });

                termsWebView.loadUrl(Utils.getTermsUrl(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConnectionFound() {
        Logger.error("onConnectionFound");

        if (shouldLoadPage) {
            loadTermsPage();
        }
    }

    public void onConnectionLost() {
        Logger.error("onConnectionLost");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle runs before super.onCreate so the style is in place when the dialog is built;
        // Lollipop and later get the full-screen Material light theme, and older versions get the
        // device default light theme without an action bar.
        setStyle(STYLE_NO_TITLE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_Light_NoActionBar_Fullscreen : android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t_and_c_fragment_layout, container, false);

        termsWebView = (WebView) view.findViewById(R.id.tnc_web_view);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        titleText = (TextView) view.findViewById(R.id.title_txt);
        titleText.setText(getString(R.string.terms_and_conditions));

        leftIcon.setImageResource(R.drawable.icz_back25x25);

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon only notifies the listener; this class does not dismiss itself
                // here.
                if (listener != null) listener.onBack();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered, for example when the dialog is destroyed before it resumes; the catch
            // absorbs it.
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
