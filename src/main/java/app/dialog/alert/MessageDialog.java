package app.dialog.alert;

import android.app.AlertDialog;
import android.content.Context;

import app.dialog.listener.ConfirmListener;

/**
 * A message with one button; the button closes the dialog, then tells the listener.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context, boolean cancelable, String message, ConfirmListener listener) {
        super(context);
        setCancelable(cancelable);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }
}
