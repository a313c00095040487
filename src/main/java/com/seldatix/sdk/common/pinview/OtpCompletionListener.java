/*
 * Receives the full code once an OtpView holds CODE_LENGTH characters.
 */
package com.seldatix.sdk.common.pinview;

public interface OtpCompletionListener {

    void onOtpComplete(String otp);
}
