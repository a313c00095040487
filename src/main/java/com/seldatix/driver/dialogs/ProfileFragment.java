/*
 * Shows the stored driver's profile (first and last name, phone, email, avatar) in a full-screen
 * dialog, with a back icon and a logout button. The profile is read from KeyChainManager each time
 * the view is built, and the avatar is loaded with Picasso. Logout first asks for a yes/no choice;
 * yes shows a progress dialog and calls UserApi.logout. On failure, on error or on a "200" status,
 * it tells the ProfileListener onLogout and closes this dialog. The context and listener come from
 * the constructor, or from the host in onAttach when the system recreates the fragment through the
 * empty constructor.
 */
package com.seldatix.driver.dialogs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.data.profile.Driver;
import app.dialog.fragment.ChoiceDialogFragment;
import app.keychain.KeyChainManager;
import app.model.MessageResponse;
import app.remote.api.UserApi;
import app.ui.Utils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.MemoryPolicy;
import com.seldatix.driver.R;
import com.seldatix.driver.common.CircleTransformation;

public class ProfileFragment extends DialogFragment {
    // ui binding
    ImageView userImage, leftIcon ;
    TextView userNameText, phoneText, emailText, lastNameText, titleText;
    Button logoutButton;

    // local data
    Context context;
    /**
     * May be null; the back icon and every logout result skip their listener calls when it is.
     */
    ProfileListener listener;
    /**
     * Set in loadProfile; when it is null the text views keep whatever the layout gives them.
     */
    Driver currentUser;

    /**
     * Because context is set here, onAttach keeps these values instead of taking the host's.
     */
    @SuppressLint("ValidFragment")
    public ProfileFragment(Context context, ProfileListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * For the system, which recreates the dialog; context and listener are then the host.
     */
    public ProfileFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a fragment built without a context adopts the host; a host that does not implement
        // ProfileListener leaves listener null.
        if (this.context == null) {
            this.context = context;
            listener = context instanceof ProfileListener ? (ProfileListener) context : null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle takes effect when the dialog is created later, so it is set here before the
        // view exists.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        // API 21 and up get a full-screen Material light theme, older devices the device-default
        // light theme without an action bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            theme = android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        else
            theme = android.R.style.Theme_DeviceDefault_Light_NoActionBar;
        setStyle(style, theme);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_profile, container, false);

        userImage = view.findViewById(R.id.user_image);
        userNameText = view.findViewById(R.id.user_name_txt);
        phoneText = view.findViewById(R.id.phone_number_txt);
        emailText = view.findViewById(R.id.user_email_txt);
        leftIcon = view.findViewById(R.id.left_icon);
        logoutButton = view.findViewById(R.id.logout_btn);
        lastNameText = view.findViewById(R.id.user_last_name_txt);

        TextView testSpendTimeText = view.findViewById(R.id.test_spend_time_txtx);

        titleText = view.findViewById(R.id.title_txt);

        titleText.setText(getString(R.string.profile));


        // Both steps dereference the bound views, so they run only after every findViewById above.
        setupClickListeners();
        loadProfile();

        return view;
    }

    private void setupClickListeners() {

        // logout button
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();

            }
        });

        // back icon

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing at all, not even dismiss.
                if (listener != null) {
                    listener.onBack();
                    dismiss();
                }

            }
        });
    }

    // ===================== Profile data ==================== //
    private void loadProfile() {
        leftIcon.setImageResource(R.drawable.icz_back25x25);

        currentUser = KeyChainManager.getDriverDetails(context);
        if (currentUser != null) {
            userNameText.setText(currentUser.getFullName().firstName);
            lastNameText.setText(currentUser.getFullName().lastName );
            phoneText.setText(currentUser.getMobileNumber().toDisplayString());
            emailText.setText(currentUser.getEmail());

            // If getImage() or its original is null, the NullPointerException lands in the catch
            // and the image view keeps its layout drawable.
            try {
                if (currentUser.getImage().original.url != null) {
                    RequestCreator pic = Picasso.get()
                            .load(currentUser.getImage().original.url);

                    pic.error(R.drawable.icz_avatar_male_25x25);
                    // The avatar is not looked up in Picasso's memory cache, so the stored URL is
                    // loaded again each time.
                    pic.memoryPolicy(MemoryPolicy.NO_CACHE);
                    pic.placeholder(R.drawable.progress_animation);

                    // The transformation is applied to the loaded bitmap before into() starts the
                    // request.
                    pic.transform(new CircleTransformation());
                    pic.into(userImage);

                } else {
                    // With a null URL the default avatar is set directly, without starting a
                    // Picasso request.
                    userImage.setImageResource(R.drawable.icz_avatar_male_25x25);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }



    /*====================== Logout Dialog ======================*/
    void showLogoutDialog() {

        // The context must be a FragmentActivity, otherwise this cast throws a ClassCastException.
        androidx.fragment.app.FragmentTransaction ft = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();

        DialogFragment newFragment = new
                ChoiceDialogFragment(context,
                getString(R.string.logout),
                getString(R.string.logout_msg),
                getString(R.string.yes),
                getString(R.string.no), new ChoiceDialogFragment.FragmentChoiceListener() {
            @Override
            public void onPositive() {
               performLogout();
            }

            @Override
            public void onNegative() {

            }
        });
        // Not cancelable, so the dialog can only close through yes or no; no leaves the profile as
        // it is.
        newFragment.setCancelable(false);
        newFragment.show(ft, "Custom Popup");
    }

    void performLogout() {
        UserApi api=new UserApi(context);
        // Each callback below dismisses this progress dialog before doing anything else.
        final ProgressDialog progressDialog= Utils.showProgressDialog(context, getString(R.string.performing_logout)
                ,getString(R.string.wait));
        // A false return from logout closes the progress dialog at once and logs nobody
        // out.
        if(!api.logout(new UserApi.UserDetailsCallback() {
            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
                if (listener != null) {
                    listener.onLogout();
                    ProfileFragment.this.dismiss();

                }
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                if (listener != null) {
                    listener.onLogout();
                    ProfileFragment.this.dismiss();
                }
            }


            @Override
            public void onSuccess(MessageResponse response) {
                progressDialog.dismiss();
                // The status is compared as a string; any value other than "200" shows a generic
                // alert and leaves the profile open.
                if(response.getStatus().equalsIgnoreCase("200")){

                    if (listener != null) {
                        listener.onLogout();
                        ProfileFragment.this.dismiss();
                    }
                }else{
                    Utils.showAlert(context, getString(R.string.default_response_error_msg));
                }

            }
        }))
        progressDialog.dismiss();
    }

    /**
     * onLogout is called when a logout attempt ends without a non-200 response, and onBack when
     * the back icon is tapped.
     */
    public interface ProfileListener {
        void onLogout();

        void onBack();
    }
}
