/*
 * Callback for a two-button choice: one method for each answer.
 */
package app.dialog.listener;

public interface ChoiceListener {

    void onPositive();

    void onNegative();
}
