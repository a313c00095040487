/*
 * A TextWatcher added in the constructor checks the length after each edit and passes the whole
 * text to the listener set later.
 */
package com.seldatix.sdk.common.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Field for the one-time code: tells its listener once all of the code's digits are typed.
 */
public class OtpView extends AppCompatEditText {

    /**
     * Four, the same number of digits SmsReceiver extracts from the SMS.
     */
    public static final int CODE_LENGTH = 4;

    private OtpCompletionListener otpCompletionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each edit that leaves exactly four characters: typing the fourth digit
                // fires, deleting one and retyping it fires again, and pasting five characters
                // does not. Text set from code triggers it too.
                if (s.length() == CODE_LENGTH) {
                    otpCompletionListener.onOtpComplete(s.toString());
                }
            }
        });
    }

    /**
     * The field is read on every edit, so a later call replaces the earlier listener.
     */
    public void setOtpCompletionListener(OtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }
}
