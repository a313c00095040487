/*
 * Constants that map short names to Android string resource ids, grouped as API paths, server
 * hosts, period labels, and alert and page texts. Each holds an int id, not text. The text is read
 * through a Context, for example with getString.
 */
package app;

import com.seldatix.driver.R;

/**
 * Ids of the string resources the shared code reads: API paths, hosts and messages.
 */
public class AppResources {

    /**
     * Resource ids for the backend API paths, one per call.
     */
    public static final int LOGIN = R.string.api_login;
    public static final int RESEND_OTP = R.string.api_resend_otp;
    public static final int VERIFY_OTP = R.string.api_verify_otp;
    public static final int USER_CURRENT = R.string.api_user_current;
    public static final int USER_STATUS = R.string.api_user_status;
    public static final int LOGOUT = R.string.api_logout;
    public static final int RIDE_REQUEST = R.string.api_ride_request;
    public static final int BOOKING_CANCEL = R.string.api_booking_cancel;
    public static final int BOOKING_RATE = R.string.api_booking_rate;
    public static final int BOOKING_STATUS = R.string.api_booking_status;
    public static final int BOOKING = R.string.api_booking;
    public static final int BOOKING_HISTORY = R.string.api_booking_history;
    public static final int DRIVER_REPORT = R.string.api_driver_report;
    public static final int DRIVER_STATISTICS = R.string.api_driver_statistics;
    public static final int REFERRALS = R.string.api_referrals;
    public static final int BOOKING_PAYMENT = R.string.api_booking_payment;

    /**
     * Ids of three host strings, kept apart from the paths above.
     */
    public static final int driverHostRes = R.string.driver_host;
    public static final int customerHostRes = R.string.customer_host;
    public static final int kioskHostRes = R.string.kiosk_host;

    /**
     * Labels for the report periods, from a single day up to a whole year.
     */
    public static final int TODAY = R.string.today;
    public static final int YESTERDAY = R.string.yesterday;
    public static final int WEEK = R.string.this_week;
    public static final int MONTH = R.string.this_month;
    public static final int YEAR = R.string.this_year;

    /**
     * Ids of the alert title, the error texts and the support and terms pages.
     */
    public static final int alert_title = R.string.alert_title;
    public static final int no_internet_connection = R.string.no_internet_connection;
    public static final int errorNoUrl = R.string.error_no_url;
    public static final int support_url = R.string.support_url;
    public static final int terms_url = R.string.terms_url;
}
