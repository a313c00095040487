/*
 * Loads the support URL into a WebView once a connection is available. A connectivity receiver,
 * registered in onResume and unregistered in onDestroy, drives the load. The needsLoad flag links
 * the pieces: handleConnectionFound calls loadPage while the flag is set, loadPage clears it when
 * a load starts, and the page client sets it back only if the load reported an error. onCreateView
 * must have run before a broadcast arrives, because loadPage uses the WebView it looks up.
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
import com.seldatix.driver.listeners.ActionCallback;
import app.logging.Logger;
import app.ui.Utils;

/**
 * Full-screen dialog showing the support page in a WebView. loadPage is reached only through the
 * connectivity receiver, and only until one page has loaded.
 */
@SuppressLint("ValidFragment")
public class TermsFragment extends DialogFragment {
    /**
     * Set in onAttach. Used to register and unregister the receiver and to build the support URL.
     */
    private Context context;

    /**
     * Package-private view fields, assigned in onCreateView.
     */
    WebView webView;
    ImageView leftIcon;
    TextView titleText;

    private ActionCallback navigator;
    /**
     * Starts true so the first connection broadcast loads the page.
     */
    private boolean needsLoad = true;

    @SuppressLint("ValidFragment")
    public TermsFragment(ActionCallback navigator) {
        this.navigator = navigator;
    }

    /**
     * A broadcast without the EXTRA_NO_CONNECTIVITY extra counts as connected.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    false)) {
                handleConnectionFound();
            } else {
                handleConnectionLost();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the unregisterReceiver call in onDestroy. Keep the two
        // together so each register has a matching unregister.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this.connectivityReceiver, filter);
        Utils.isNetworkConnected(context, true);
    }

    /**
     * When the network check fails, nothing changes and needsLoad stays true, so the next
     * connection tries again. Any exception is only printed.
     */
    void loadPage() {
        try {
            if (Utils.isNetworkConnected(getContext(), true)) {
                // One load at a time; a failed one is loaded again on the next connection.
                needsLoad = false;
                final ProgressDialog progressDialog = Utils.showProgressDialog(getContext(), getString(R.string.loading), getString(R.string.wait));
                // A new client is installed on each call, replacing the earlier one, so its failed
                // flag always starts false for the new load.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    // The WebView reports a failed page as finished too.
                    boolean failed;

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // If an error arrived first, failed is true and needsLoad is restored. For
                        // example, a timeout followed by this call leaves the page queued for the
                        // next reconnection.
                        super.onPageFinished(view, url);
                        // Once a page has loaded, later reconnections no longer trigger a
                        // reload.
                        needsLoad = failed;
                        progressDialog.dismiss();
                    }

                    // This overload exists from API 23 and is called for failing resource
                    // requests, not just the main page. Forwarding it therefore marks the whole
                    // load as failed.
                    @TargetApi(android.os.Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                        // Redirect to the deprecated overload
                        onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        failed = true;
                        Utils.showCustomAlert(getActivity(), description, "", false);
                        progressDialog.dismiss();
                    }
                });

                webView.loadUrl(Utils.getSupportUrl(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads only while needsLoad is set, so a page that loaded successfully is not fetched
     * again.
     */
    public void handleConnectionFound() {
        Logger.error("onConnectionFound");
        if (needsLoad)
            loadPage();
    }

    public void handleConnectionLost() {
        Logger.error("onConnectionLost");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The style is set before the dialog is created. Lollipop and later get a Material full-screen
     * theme, and older versions a device-default light theme without an action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t_and_c_fragment_layout, container, false);
        this.webView = view.findViewById(R.id.tnc_web_view);

        leftIcon = view.findViewById(R.id.left_icon);
        titleText = view.findViewById(R.id.title_txt);
        titleText.setText(getString(R.string.privacy_policy));

        // The menu icon only calls the navigator and does not dismiss the dialog itself. A null
        // navigator makes it do nothing.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigator != null)
                    navigator.onMenuClick();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws when the receiver is not registered, so the failure is caught
        // and only printed.
        try {
            this.context.unregisterReceiver(this.connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
