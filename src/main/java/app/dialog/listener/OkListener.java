/*
 * One-method callback; onOk takes no arguments and returns nothing.
 */
package app.dialog.listener;

public interface OkListener {

    void onOk();
}
