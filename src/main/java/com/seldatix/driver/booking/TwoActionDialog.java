/*
 * Alert dialog with a custom layout: an optional title and message and two labelled buttons that
 * report to a ChoiceListener. The constructor only stores the texts and the listener. onCreate
 * sets the layout, hides a null or empty title or message, labels the buttons and binds them. Each
 * button calls onPositive or onNegative and then dismisses.
 */
package com.seldatix.driver.booking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.listener.ChoiceListener;

import com.seldatix.driver.R;

public class TwoActionDialog extends AlertDialog {

     private String title, message, cancelLabel, doneLabel;
    private Button doneBtn, cancelBtn;
    private ChoiceListener listener;

    public TwoActionDialog(Context context, boolean cancelable, String title, String message, String doneLabel, String cancelLabel, ChoiceListener listener) {
        // Cancelling by back press or an outside touch runs this empty listener, so the
        // ChoiceListener hears nothing in that case.
        super(context, cancelable,  new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        this.title = title;
        this.message = message;
        this.doneLabel = doneLabel;
        this.cancelLabel = cancelLabel;
        this.listener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_two_action);

        TextView titleTxt = findViewById(R.id.title_txt);
        TextView messageTxt = findViewById(R.id.message_txt);
        doneBtn = findViewById(R.id.done_btn);
        cancelBtn = findViewById(R.id.cancel_btn);

        // A null or empty title is hidden instead of showing a blank line; the message is handled
        // the same way.
        if (title != null && !title.equalsIgnoreCase("")) {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(title);
        } else {
            titleTxt.setVisibility(View.GONE);
        }

        if (message != null && !message.equalsIgnoreCase("")) {
            messageTxt.setVisibility(View.VISIBLE);
            messageTxt.setText(message);
        } else {
            messageTxt.setVisibility(View.GONE);
        }

        doneBtn.setText(doneLabel);
        cancelBtn.setText(cancelLabel);

        bindListeners();

    }


    private void bindListeners() {
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener neither button reacts, and the dialog does not dismiss
                // either.
                if(listener != null){
                    listener.onPositive();
                    dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onNegative();
                    dismiss();
                }
            }
        });
    }
}
