/*
 * One-method callback, called when the user confirms a dialog.
 */
package app.dialog.listener;

public interface ConfirmListener {

    void onConfirm();
}
