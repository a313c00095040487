/*
 * An AlertDialog with a title, a message and a single positive button that reports to a
 * ConfirmListener.
 */
package app.dialog.alert;

import android.app.AlertDialog;
import android.content.Context;

import app.dialog.listener.ConfirmListener;

/**
 * A message with one button; the button closes the dialog, then tells the listener.
 */
public class MessageDialog extends AlertDialog {

    /**
     * No title, and the platform's own OK label on the button.
     */
    public MessageDialog(Context context, boolean cancelable, String message, ConfirmListener listener) {
        this(context, cancelable, "", message, context.getString(android.R.string.ok), listener);
    }

    public MessageDialog(Context context, boolean cancelable, String title, String message, ConfirmListener listener) {
        this(context, cancelable, title, message, context.getString(android.R.string.ok), listener);
    }

    public MessageDialog(Context context, boolean cancelable, String title, String message, String button,
                         ConfirmListener listener) {
        super(context);
        setCancelable(cancelable);
        setTitle(title);
        setMessage(message);
        // With cancelable false, the button is the only way out; with true, back closes the dialog
        // without calling the listener.
        setButton(BUTTON_POSITIVE, button, (dialog, which) -> listener.onConfirm());
    }
}
