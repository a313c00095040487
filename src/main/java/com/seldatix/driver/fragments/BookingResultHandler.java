package com.seldatix.driver.fragments;

import android.app.Activity;

import app.model.ride.Ride;
import app.ui.Utils;

/**
 * Outcome of the charges dialog for one ride. Failure clears bookingInProgress and shows a dialog
 * whose confirm goes to RetryCallback. Success processes the ride on the UI thread.
 */
class BookingResultHandler implements TripChargesDialog.BookingResultListener {
    final HomeFragment fragment;
    final Ride ride;

    BookingResultHandler(HomeFragment homeFragment, Ride ride) {
        this.fragment = homeFragment;
        this.ride = ride;
    }

    @Override
    public void onFailure(Exception e) {
        fragment.bookingInProgress = Boolean.FALSE;
        Utils.showConfirmDialogOnMainThread(fragment.context, false, e.getMessage(), new RetryCallback(this));
    }

    @Override
    public void onSuccess() {
        ((Activity) fragment.context).runOnUiThread(new BookingRunnable(this));
    }
}
