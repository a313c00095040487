package app;

import com.seldatix.driver.R;

/**
 * Ids of the string resources the shared code reads: API paths, hosts and messages.
 */
public class AppResources {

    public static final int USER_CREATE = R.string.api_user_create;
    public static final int USER_UPDATE = R.string.api_user_update;
    public static final int USER_PROFILE = R.string.api_user_profile;
    public static final int USER_CURRENT = R.string.api_user_current;
    public static final int USER_STATUS = R.string.api_user_status;
    public static final int USER_DETAILS = R.string.api_user_details;
    public static final int RIDE_REQUEST = R.string.api_ride_request;
    public static final int ACCOUNT_CREATE = R.string.api_account_create;
    public static final int ACCOUNT_UPDATE = R.string.api_account_update;
    public static final int ACCOUNT_SETTINGS = R.string.api_account_settings;
    public static final int ACCOUNT_INFO = R.string.api_account_info;
    public static final int ACCOUNT_BY_ID = R.string.api_account_by_id;
    public static final int ITEM_BY_ID = R.string.api_item_by_id;
    public static final int ITEM_POST = R.string.api_item_post;
    public static final int CATALOG = R.string.api_catalog;
    public static final int JSON_POST = R.string.api_json_post;

    public static final int driverHostRes = R.string.driver_host;
    public static final int customerHostRes = R.string.customer_host;
    public static final int kioskHostRes = R.string.kiosk_host;

    public static final int TODAY = R.string.today;
    public static final int YESTERDAY = R.string.yesterday;
    public static final int WEEK = R.string.this_week;
    public static final int MONTH = R.string.this_month;
    public static final int YEAR = R.string.this_year;

    public static final int alert_title = R.string.alert_title;
    public static final int no_internet_connection = R.string.no_internet_connection;
    public static final int errorNoUrl = R.string.error_no_url;
    public static final int support_url = R.string.support_url;
    public static final int terms_url = R.string.terms_url;
}
