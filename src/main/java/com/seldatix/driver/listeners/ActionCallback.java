/*
 * Twelve void callbacks for a host; onInput carries a password string and onBookingClosed a
 * booking id.
 */
package com.seldatix.driver.listeners;

public interface ActionCallback {
    void onReportHidden();

    void onHistoryHidden();

    void onRewardsHidden();

    void onGoToActiveBooking();

    void onMenuClick();

    void onStatisticsHidden();

    void onClose();

    void onLanguageChanged();

    void onInput(String password);

    void openDrawer();

    void onLogout();

    void onBookingClosed(String bookingId);
}
