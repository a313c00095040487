package com.seldatix.driver.update;

import android.app.Activity;
import android.app.AlertDialog;

import com.seldatix.driver.R;

/**
 * Tells the driver that a newer version of the app is out.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(Activity activity) {
        super(activity);
        setTitle(R.string.update_title);
        setMessage(activity.getString(R.string.update_msg));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }
}
