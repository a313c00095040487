/*
 * Checks that the broadcast is the SMS Retriever's and that it succeeded, pulls a four-digit code
 * from the message text and rebroadcasts it for the screen waiting on it.
 */
package com.seldatix.driver.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the code out of the SMS that SmsRetriever hands over and passes it to the OTP screen.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Matches the first standalone run of exactly four digits: "Your code is 4821." gives 4821,
     * while "12345" matches nothing because of the word boundaries.
     */
    private static final Pattern CODE = Pattern.compile("\\b\\d{4}\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            // Any other status, such as a timeout, is dropped silently.
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                Matcher code = CODE.matcher(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""));
                if (code.find()) {
                    // A receiver must be registered for the action sms_update and read the extra
                    // OTP.
                    context.sendBroadcast(new Intent("sms_update").putExtra("OTP", code.group()));
                }
            }
        }
    }
}
