package com.seldatix.driver.whatsapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.dialog.listener.ConfirmListener;

import app.dialog.alert.MessageDialog;

import com.seldatix.driver.R;

public class WhatsAppHelper {

    /**
     * The chat opens with phoneNumber, and driverName goes into the message text.
     */
    public static void share(Context context,String phoneNumber, String driverName) {
        String text = "https://rideco.example/\n" +
                "\n" +
                "Hi, This is "+driverName+" from RideCo.";

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Only the text goes through Uri.encode, which keeps its newlines and spaces intact;
        // phoneNumber is inserted as given.
        intent.setData(Uri.parse("whatsapp://send?phone=" + phoneNumber + "&text=" + Uri.encode(text)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new MessageDialog(context, false, "", context.getString(R.string.whatsapp_not_installed), new ConfirmListener() {
                @Override
                public void onConfirm() {

                }
            }).show();
        }

    }

    public static boolean isInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed;
        try {

            // getPackageInfo throws NameNotFoundException for a package it cannot find, and that
            // exception sets the false result.
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);

            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;

        }

        return app_installed;
    }

}
