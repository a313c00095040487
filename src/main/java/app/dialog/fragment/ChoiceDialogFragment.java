/*
 * The caller passes in the context, texts and listener, and onCreateDialog builds a plain
 * AlertDialog from them when the fragment is shown.
 */
package app.dialog.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A question with a yes and a no button, shown as a DialogFragment; the answer goes to the
 * listener after the dialog closes.
 */
public class ChoiceDialogFragment extends DialogFragment {

    /**
     * One method per button; exactly one of them runs for each button press.
     */
    public interface FragmentChoiceListener {

        void onPositive();

        void onNegative();
    }

    /**
     * Held only to build the dialog in onCreateDialog.
     */
    private final Context context;
    private final String title, message, positiveLabel, negativeLabel;
    private final FragmentChoiceListener listener;

    public ChoiceDialogFragment(Context context, String title, String message, String positiveLabel,
                                String negativeLabel, FragmentChoiceListener listener) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each button also closes the dialog, as AlertDialog buttons do. Cancelling with back or
        // an outside touch calls neither listener method.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, (dialog, which) -> listener.onPositive())
                .setNegativeButton(negativeLabel, (dialog, which) -> listener.onNegative())
                .create();
    }
}
