/*
 * Shows the driver's referral screen: the referral code, a QR code for a share link, a referral
 * count from the server, and buttons to copy the code, share an invite or open the menu.
 * onCreateView loads the stored driver and referral amount, starts building the link, wires the
 * clicks and fills the static text. The link is built with Firebase Dynamic Links: a long link is
 * made locally and then shortened asynchronously. The short link is kept in shortLink and drawn as
 * a QR code; if shortening fails, the long link is drawn instead. A connectivity receiver,
 * registered in onResume, fetches the referral count once the network is up, and keeps doing so
 * until a fetch succeeds.
 */
package com.seldatix.driver.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.profile.Driver;
import model.referral.Referral;
import app.keychain.KeyChainManager;
import app.dialog.listener.ConfirmListener;
import app.logging.Logger;
import app.remote.api.CatalogApi;
import app.ui.Utils;
import com.seldatix.driver.R;
import com.seldatix.driver.common.QrCodeGenerator;
import com.seldatix.driver.listeners.ActionCallback;

public class RewardsFragment extends Fragment {

    private Context context;
    private ActionCallback homeListener;

    private TextView titleText;
    private ImageView leftIcon;
    private Button inviteButton;
    private TextView copyButtonText;
    private TextView refCodeText;
    private ImageView qrCodeImage;
    private TextView freeRideTitle;
    private TextView freeRideDescription;
    private TextView referralCountText;
    private Driver referralUser;
    private Uri shortLink;
    /**
     * Cleared only by a successful fetch. onError and onFailure leave it true, so a later
     * connectivity broadcast tries the fetch again.
     */
    private boolean referralCountPending = true;

    private String referralAmount;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra defaults to false and is treated as connected.
            boolean noNetwork = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noNetwork) {
                onConnectionFound();
            } else {
                onConnectionLost();
            }
        }
    };

    /**
     * The listener may be null; every use of homeListener below checks for that first.
     */
    @SuppressLint("ValidFragment")
    public RewardsFragment(ActionCallback homeListener) {
        this.homeListener = homeListener;
    }

    /**
     * Builds the referral dynamic link and shows it as a QR code
     */
    private void createDynamicLink() {

        Logger.error("createDynamicLink IN");
        // With no network this returns without a link, so shortLink stays null and the QR image
        // stays empty until shareReferral calls this again.
        if (!Utils.isNetworkConnected(context, true)) {
            return;
        }
        try {

            // With no stored driver or no code, the link ends in "referrer=" with nothing after
            // it.
            String referralCode = "";
            Driver driver = KeyChainManager.getDriverDetails(context);
            if (driver != null && driver.getReferralCode() != null) {
                referralCode = driver.getReferralCode();
            }
            String fireBaseDomain = "links.rides.example";
            String androidPackageName = "com.example.customer";
            String iOSBundleId = "com.example.customers";
            String appStoreId = "APP_STORE_ID";
            String dynamicLink = "https://www.rides.example/referrer=" + referralCode;

            com.google.firebase.dynamiclinks.DynamicLink.Builder builder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                    .createDynamicLink();
            builder.setLink(Uri.parse(dynamicLink));
            builder.setDynamicLinkDomain(fireBaseDomain);
            com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParams = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder(androidPackageName);
            builder.setAndroidParameters(androidParams.build());
            com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder iosParams = new com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder(iOSBundleId);
            iosParams.setAppStoreId(appStoreId);
            builder.setIosParameters(iosParams.build());



            // buildDynamicLink assembles the long link locally, so this URI exists even if
            // shortening later fails, and both fallbacks below use it.
            Uri dynamicLinkUri = builder.buildDynamicLink().getUri();
            Logger.error("dynamicLinkUri URI " + dynamicLinkUri);

            com.google.firebase.dynamiclinks.DynamicLink.Builder shortLinkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks
                    .getInstance()
                    .createDynamicLink();
            shortLinkBuilder.setLongLink(dynamicLinkUri);
            // context must be an Activity for this cast. A listener tied to an Activity is removed
            // when that activity stops, so a result that arrives after that is never drawn.
            shortLinkBuilder.buildShortDynamicLink().addOnCompleteListener(((Activity) context), new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                    if (task.isSuccessful()) {
                        try {
                            // A successful task with a null result falls back to a QR code of the
                            // long link.
                            if (task.getResult() != null) {
                                shortLink = task.getResult().getShortLink();
                                Uri flowchartLink = task.getResult().getPreviewLink();
                                Logger.error("DEEP L shortLink " + String.valueOf(shortLink));
                                Logger.error("DEEP L flowchartLink " + flowchartLink);
                                QrCodeGenerator qrCodeGenerator = QrCodeGenerator.getInstance(context);
                                qrCodeGenerator.setContent(String.valueOf(shortLink));
                                // These are the same settings as showQrCode. Level Q lets the code
                                // still scan with about a quarter of it damaged.
                                qrCodeGenerator.setErrorCorrection(com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.Q);
                                qrCodeGenerator.setMargin(2);
                                Bitmap qrcodeBitmap = qrCodeGenerator.getBitmap();
                                qrCodeImage.setImageBitmap(qrcodeBitmap);
                            }
                            else{
                                showQrCode(dynamicLinkUri);
                            }
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    } else {
                        Logger.error("Error while creating short dynamic link, hence creating the QR with long link");
                        showQrCode(dynamicLinkUri);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the string form of uri as a QR code into qrCodeImage. Any failure is only printed, so
     * the image keeps its previous content.
     */
    private void showQrCode(Uri uri) {
        try {
            QrCodeGenerator qrCodeGenerator = QrCodeGenerator.getInstance(context);
            qrCodeGenerator.setContent(String.valueOf(uri));
            qrCodeGenerator.setErrorCorrection(com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.Q);
            qrCodeGenerator.setMargin(2);
            Bitmap qrcodeBitmap = qrCodeGenerator.getBitmap();
            qrCodeImage.setImageBitmap(qrcodeBitmap);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Every path must dismiss the progress dialog. Each callback does, and a false return from
     * fetchReferrals dismisses it at once.
     */
    private void fetchReferralCount() {
        try {
            // The dialog is created before the request so that every callback below can dismiss
            // it.
            final ProgressDialog progressDialog = Utils.showProgressDialog(getActivity(), getString(R.string.getting_referral_count), getString(R.string.wait));
            CatalogApi catalogApi = new CatalogApi(context);
            if (!catalogApi.fetchReferrals(new CatalogApi.CatalogCallback() {
                @Override
                public void onSuccess(final Referral referral) {
                    try {
                        referralCountPending = false;
                        // post runs the text update on the view's UI thread, so the callback
                        // itself need not arrive on that thread.
                        referralCountText.post(new Runnable() {
                            @Override
                            public void run() {
                                referralCountText.setText(referral.referralCounts);
                            }
                        });
                    }catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onError(Exception e) {
                    // An error shows a dialog, and confirming it asks the host to close this
                    // screen. A failure at the next callback only shows an alert and the screen
                    // stays.
                    Utils.showConfirmDialogOnMainThread(context, false, e.getMessage(), new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (homeListener != null) {
                                homeListener.onClose();
                            }
                        }
                    });
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Exception error) {
                    Utils.showAlert(context, error.getMessage());
                    progressDialog.dismiss();
                }
            })) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(e.getMessage() + " at getUser Module!!");
        }
    }

    private void onConnectionFound() {
        Logger.error("onConnectionFound");
        // Once a count has been received, later reconnections do nothing.
        if (referralCountPending) {
            fetchReferralCount();
        }
    }

    private void onConnectionLost() {
        Logger.error("onConnectionLost");
    }

    private void bindTexts() {
        titleText.setText(getString(R.string.rewards));
        if (referralUser != null) {
            // Only the code comes from the stored driver; with none, the code view keeps its
            // layout text.
            refCodeText.setText(String.format("%s", referralUser.getReferralCode()));
        }
        freeRideTitle.setText(getString(R.string.rewards_title));
        freeRideDescription.setText(getString(R.string.free_ride_desc));
    }

    private void shareReferral() {
        // With no short link yet, a tap only starts building one and shares nothing. The user must
        // tap again once the link has arrived.
        if (shortLink == null || shortLink.toString().equalsIgnoreCase("")) {
            createDynamicLink();
        } else {
            // referralAmount is always set by onCreateView, either from the driver or from
            // default_ref_amount.
            String description = String.format(getResources().getString(R.string.share_str_1), referralAmount);
            // With no stored driver the code is left empty, as in the link.
            String refCodeString = getString(R.string.share_str_2) + (referralUser != null ? referralUser.getReferralCode() : "");
            // The text is: description, newline, code line, a blank line, then share_str_3
            // directly followed by the short link.
            String refLinkString = description + "\n" + refCodeString + "\n\n" + getString(R.string.share_str_3) + shortLink;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "\n\n");
            intent.putExtra(Intent.EXTRA_TEXT, refLinkString);
            startActivity(Intent.createChooser(intent, " "));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //register connection status listener
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is removed in onDestroy, not in a paired pause callback.
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    public void setClickListeners() {
        copyButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The displayed text is copied, so the clipboard holds exactly what the user sees.
                ClipData clip = ClipData.newPlainText("Referral code", refCodeText.getText().toString());
                clipboard.setPrimaryClip(clip);
                Utils.showCustomAlert((Activity) context, getString(R.string.ref_code_copied), "", false);
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReferral();
            }
        });

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeListener != null) {
                    homeListener.onMenuClick();
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for all later calls; onCreateView and createDynamicLink depend on it being set
        // first.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rewards, container, false);

        inviteButton = (Button) view.findViewById(R.id.invite_friend_btn);
        copyButtonText = (TextView) view.findViewById(R.id.copy_txt);
        refCodeText = (TextView) view.findViewById(R.id.ref_code_txt);
        qrCodeImage = (ImageView) view.findViewById(R.id.qr_code);
        freeRideTitle = (TextView) view.findViewById(R.id.free_ride_title);
        freeRideDescription = (TextView) view.findViewById(R.id.free_ride_description);
        referralCountText = (TextView) view.findViewById(R.id.count_txt);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        titleText = (TextView) view.findViewById(R.id.title_txt);

        try {
            // If no driver is stored, the next line throws. The catch then uses the default amount
            // and referralUser stays null, so bindTexts and shareReferral leave the code out.
            referralUser = KeyChainManager.getDriverDetails(context);
            referralAmount = referralUser.getReferralAmount();
            if (referralAmount == null || referralAmount.equalsIgnoreCase("")) {
                referralAmount = getString(R.string.default_ref_amount);
            }
        } catch (Exception e) {
            Logger.error("Exception  while getting the referralAmount, setting fallback amount i.e 0.100 KWD " + e.getMessage());
            referralAmount = getString(R.string.default_ref_amount);
        }

        // The link result arrives asynchronously, so it does not matter that this call comes
        // before the texts are bound.
        createDynamicLink();
        setClickListeners();
        bindTexts();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; catching it lets
            // teardown go on.
            context.unregisterReceiver(connectivityReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.error("DDXC onHiddenChanged " + hidden);
        // The host is told only when the screen is hidden, not when it is shown again.
        if (hidden) {
            if (homeListener != null) {
                homeListener.onRewardsHidden();
            }
        }
    }
}
