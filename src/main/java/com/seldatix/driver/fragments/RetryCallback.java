package com.seldatix.driver.fragments;

import app.dialog.listener.ConfirmListener;

class RetryCallback implements ConfirmListener {
    final BookingResultHandler handler;

    RetryCallback(BookingResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConfirm() {
        // The fragment's retryCallback is read when the user confirms, not when the dialog was
        // built, and may be null.
        if(handler.fragment.retryCallback!=null) handler.fragment.retryCallback.onClose();
    }
}
