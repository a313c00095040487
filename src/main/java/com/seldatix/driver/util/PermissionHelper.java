/*
 * Holds two static permission helpers. One shows a dialog that explains a denied permission and
 * opens this app's system settings page. The other asks for fine and coarse location when either
 * of them is missing.
 */
package com.seldatix.driver.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.seldatix.driver.R;

public class PermissionHelper {

    public static void showPermissionDenied(final Activity activity, String message) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so the root's layout parameters from XML are not applied.
        View dialogView = inflater.inflate(R.layout.permission_instruction_pupop, null);
        final AlertDialog dialog = dialogBuilder.create();
        Button cancel = dialogView.findViewById(R.id.cancel_btn);
        Button openSetting = dialogView.findViewById(R.id.open_setting_btn);

        TextView messageText = dialogView.findViewById(R.id.message_txt);

        dialog.setView(dialogView);
        // With the dialog not cancelable and the cancel button hidden, the settings button is the
        // only way out.
        dialog.setCancelable(false);
        messageText.setText(message);
        dialog.setTitle("PERMISSION DENIED");

        cancel.setVisibility(View.GONE);


        openSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" URI with this app's package name points the settings screen at
                // this app's details page.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
                // The dialog closes right after the settings screen is started; returning to the
                // app does not bring it back.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    public static void requestLocationPermission(Context context) {
        // Both permissions are requested together even when one is already granted; the context
        // must be an Activity, and the answer arrives in its onRequestPermissionsResult.
        if((ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)||(ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED)){
            // Permission is not granted; request it (112 is the request code)
            ActivityCompat.requestPermissions(((Activity)context),
                    new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    112);
        }
    }
}
