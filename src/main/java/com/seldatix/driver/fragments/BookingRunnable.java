package com.seldatix.driver.fragments;

class BookingRunnable implements Runnable {
    final BookingResultHandler handler;

    BookingRunnable(BookingResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Cleared before processBooking runs, on the UI thread.
        handler.fragment.pendingRunnable = null;
        handler.fragment.processBooking(handler.ride);
    }
}
