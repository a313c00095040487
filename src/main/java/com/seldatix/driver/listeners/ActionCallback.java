package com.seldatix.driver.listeners;

/**
 * Only onInput carries data: the entered password string.
 */
public interface ActionCallback {
    void onStart2();

    void onStop2();

    void onPause2();

    void onResume2();

    void onReload();

    void onFinish();

    void onClose();

    void onRetry();

    void onInput(String password);

    void openDrawer();

    void onLogout();

    void onBookingClosed(String bookingId);
}
