/*
 * Static helpers for Android screens: alerts and dialogs, app version lookup, date and duration
 * formatting, date ranges, support and terms links, keyboard hiding, network checks and applying
 * the chosen language. Alerts go from showAlert through showAlertOnMainThread, which moves onto
 * the activity's UI thread, then showDefaultAlert and showDecisionAlert. That last step keeps one
 * shared AlertDialog in a static field and skips new alerts while it is showing. Many helpers
 * catch their own exceptions, log or print them and return a fallback instead of throwing. Dates
 * come from Calendar in the default time zone.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.util.Pair;

import app.dialog.alert.MessageDialog;
import app.dialog.listener.ConfirmListener;
import app.dialog.listener.OkListener;
import app.keychain.KeyChainManager;
import app.language.LanguageManager;
import app.logging.Logger;
import app.model.language.Language;

import app.AppResources;
import com.seldatix.driver.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Utils {

    /**
     * Last dialog built by showDecisionAlert, shared across all callers and contexts; it is never
     * reset to null, only replaced by the next dialog built.
     */
    private static AlertDialog alertDialog = null;

    /**
     * Sets the time fields to 00:00:00.000 while keeping the calendar's date.
     */
    private static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets the last millisecond of the same day, 23:59:59.999, so the date part stays unchanged.
     */
    private static void setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Shortcut with no cancel listener; the context must be an Activity or the alert is dropped
     * after logging.
     */
    public static void showAlert(final Context context, final String message) {
        showAlertOnMainThread(context, message, null);
    }

    /**
     * Adds a leading zero to any value up to 9: 5 becomes "05", 12 stays "12", and a negative such
     * as -3 becomes "0-3".
     */
    private static String padTwoDigits(int i) {
        return ((i <= 9) ? "0" : "") + i;
    }

    /**
     * Casts context to Activity so the dialog is built on that activity's UI thread. A
     * non-Activity context raises ClassCastException and a null one NullPointerException; both are
     * caught and logged, and no alert appears. Exceptions thrown later inside the Runnable happen
     * on the UI thread and are not caught here.
     */
    public static void showAlertOnMainThread(final Context context,
                                              final String message,
                                              final DialogInterface.OnCancelListener listener) {
        try {
            Activity activity = (Activity) context;
            // runOnUiThread runs the Runnable at once when already on the UI thread, otherwise
            // posts it to that thread's queue.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDefaultAlert(context, message, listener);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At showAlertOnMainThread(...) of Utils");
        } catch (ClassCastException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At showAlertOnMainThread(...) of Utils");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At showAlertOnMainThread(...) of Utils");
        }
    }

    /**
     * Same threading rule as showAlertOnMainThread. The wrapper lets a null listener be passed.
     */
    public static void showConfirmDialogOnMainThread(final Context context,
                                                     final boolean cancelable,
                                                     final String message,
                                                     final ConfirmListener listener) {
        try {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No check against the shared alertDialog is made here, so each call builds
                    // and shows a new MessageDialog with the given cancelable flag and message.
                    new MessageDialog(context,
                                      cancelable,
                                      message,
                                      new ConfirmListener() {
                                          @Override
                                          public void onConfirm() {
                                              if (listener != null) {
                                                  listener.onConfirm();
                                              }
                                          }
                                      }).show();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At showAlertOnMainThread(...) of Utils");
        } catch (ClassCastException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At showAlertOnMainThread(...) of Utils");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At showAlertOnMainThread(...) of Utils");
        }
    }

    /**
     * Builds a system AlertDialog from a title resource and a message, but only when cancelable is
     * true; with false nothing is shown and the listener is never attached. The dialog is shown on
     * the calling thread, so callers elsewhere go through showAlertOnMainThread.
     */
    public static void showDecisionAlert(Context context,
                                         int titleId,
                                         String message,
                                         boolean cancelable,
                                         DialogInterface.OnCancelListener listener) {


        if (cancelable) {

            try {
                // One decision alert at a time: a message arriving while the previous alert is
                // still up is dropped, not queued for later.
                if (alertDialog != null && alertDialog.isShowing()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // A titleId that does not resolve is logged and the dialog still shows, just
                // without a title.
                try {
                    builder.setTitle(titleId);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    Logger.error(e.getMessage() +
                                         " at alert(...) of Utils");
                }
                builder.setMessage(message);
                // No buttons are added, so the listener fires only on back press or a touch
                // outside, which setCanceledOnTouchOutside(true) below enables.
                builder.setOnCancelListener(listener);

                // Stored before show() so the next call's isShowing() check sees this dialog.
                alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();

            } catch (NullPointerException e) {
                e.printStackTrace();
                Logger.error(e.getMessage() +
                                     " at alert(...) of Utils");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage() +
                                     " at decisionAlert(...) of Utils");
            }
        }
    }

    /**
     * Always passes cancelable true and the app's standard alert title, so it always reaches the
     * dialog-building branch of showDecisionAlert.
     */
    public static void showDefaultAlert(Context context, String message,
                                        DialogInterface.OnCancelListener listener) {
        showDecisionAlert(context,
                          AppResources.alert_title,
                          message,
                          true,
                          listener);

    }

    /**
     * Same custom-layout dialog with no callback; the OK button only dismisses it.
     */
    public static void showCustomAlert(Activity activity,
                                       String title,
                                       String description,
                                       boolean cancelable) {
        showCustomAlertWithCallback(activity,
                                    title,
                                    description,
                                    cancelable,
                                    null);
    }

    /**
     * Inflates R.layout.dialog_custom_alert into a new AlertDialog on every call, with no
     * shared-dialog check, so repeated calls show one dialog each. Any exception is only printed,
     * and then no dialog appears.
     */
    public static void showCustomAlertWithCallback(Activity activity,
                                                   String title,
                                                   String description,
                                                   boolean cancelable,
                                                   OkListener okListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            // Null parent because the view is handed to the dialog through setView, not attached
            // to an existing hierarchy.
            View dialogView = inflater.inflate(R.layout.dialog_custom_alert, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();

            Button btOk = dialogView.findViewById(R.id.btn_ok);
            TextView tvTitle = dialogView.findViewById(R.id.tv_title);
            TextView tvDescription = dialogView.findViewById(R.id.tv_description);

            // A null or empty title hides the view instead of leaving a blank gap;
            // equalsIgnoreCase("") matches only the empty string, so a title of spaces still
            // shows.
            if (title != null && !title.equalsIgnoreCase("")) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }


            if (description != null && !description.equalsIgnoreCase("")) {
                tvDescription.setText(description);
            } else {
                tvDescription.setVisibility(View.GONE);
            }


            // With cancelable false, back press and outside touches cannot close it, and the OK
            // button is the only way out.
            dialog.setCancelable(cancelable);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling onOk, so the callback runs while the dialog is
                    // already closing.
                    dialog.dismiss();
                    if (okListener != null) {
                        okListener.onOk();
                    }
                }
            });
            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns PackageInfo.versionCode as a decimal string, so 42 gives "42". A null context or a
     * package that is not found leaves the empty string.
     */
    public static String getAppVersionCode(Context context) {
        String appVersionCode = new String();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                                                      0);
            appVersionCode = info.versionCode + "";
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At getAppVersionName(...) of Utils");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At getAppVersionName(...) of Utils");
        }
        return appVersionCode;
    }


    /**
     * Same lookup as getAppVersionCode but returns versionName; failures return the empty string.
     */
    public static String getAppVersionName(Context context) {
        String appVersionName = new String();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                                                      0);
            appVersionName = info.versionName;
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At getAppVersionName(...) of Utils");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At getAppVersionName(...) of Utils");
        }
        return appVersionName;
    }

    /**
     * Fresh calendar at the current instant in the default time zone and locale, so callers may
     * change its fields freely.
     */
    private static Calendar getCalendarNow() {
        Calendar calendar = GregorianCalendar
                .getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    /**
     * Today's date as yyyy-MM-dd in the default time zone; Locale.ENGLISH keeps the digits ASCII
     * whatever default locale setAppLanguage has set.
     */
    public static String getCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                                                     Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * Formats now with "kk", the 1–24 hour field, then splits on ':' to rewrite hour 24, giving a
     * 00–23 clock. Just after midnight "24:05:09" becomes "00:05:09". If splitting fails, the
     * formatted string is returned unchanged.
     */
    public static String getCurrentTime() {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("kk:mm:ss",
                                                     Locale.ENGLISH);
        String strDate = dateFormat.format(date);
        try {
            String[] items = strDate.split(":");
            String hour = items[0];
            String min = items[1];
            String sec = items[2];
            // "kk" yields 24 for midnight; show it as 00
            if (hour.equalsIgnoreCase("24")) {
                hour = "00";
            }
            strDate = hour + ":" + min + ":" + sec;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDate;
    }


    /**
     * Parses a UTC timestamp that must match the exact pattern, with milliseconds and a literal Z,
     * such as one ending "T23:30:00.000Z". It outputs day, short English month and year in the
     * default time zone, so in a zone ahead of UTC that example shows the next day. A parse
     * failure is only printed.
     */
    public static String formatIsoDate(String date) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sourceFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sourceFormat.setTimeZone(utc);
        SimpleDateFormat destFormat =
                new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date result = null;
        try {
            result = sourceFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return destFormat.format(result);
    }


    /**
     * Returns the first and last day of the current month as yyyy-MM-dd, each from its own fresh
     * calendar. getActualMaximum gives the true month length, so a 30-day month ends on day 30 and
     * a leap-year February on day 29.
     */
    public static Pair<String, String> getCurrentMonthRange() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = getCalendarNow();
        int first = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, first);
        setStartOfDay(calendar);
        String firstDate = df.format(calendar.getTime());


        // Starts again from now rather than reusing the calendar whose day was already moved to
        // the first.
        calendar = getCalendarNow();
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, last);
        setEndOfDay(calendar);

        String lastDate = df.format(calendar.getTime());

        return Pair.create(firstDate, lastDate);
    }


    /**
     * Same parse as formatIsoDate, but the output adds 12-hour time with an AM/PM marker: "..
     * T13:05:00.000Z" shows 01:05 PM on a UTC device. Both formats use the default locale, unlike
     * formatIsoDate's Locale.US, so month names and AM/PM follow the locale set by setAppLanguage.
     */
    public static String formatIsoDateTime(String date) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sourceFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sourceFormat.setTimeZone(utc);
        SimpleDateFormat destFormat =
                new SimpleDateFormat("dd MMM yyyy hh:mm a");
        Date result = null;
        try {
            result = sourceFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return destFormat.format(result);
    }


    /**
     * Turns a minute count into "H:MM", or just "MM" under an hour, with zero or negative minutes
     * raised to 1. "75" gives "1:15", "5" gives "05", "120" gives "2:01", and "0" and "-30" both
     * give "01".
     */
    public static String formatMinutes(String minutesStr) {

        // Returned when parsing fails, for example for null or "abc".
        String finalStr = "1";
        try {


            int totalMin = Integer.parseInt(minutesStr);

            int hour = totalMin / 60;
            int mins = totalMin % 60;
            String hourStr = "";

            if (hour > 0) {
                hourStr = hour + "";

            }


            if (mins <= 0) {
                mins = 1;
            }

            if (hourStr.equalsIgnoreCase("")) {
                finalStr = padTwoDigits(mins);

            } else {
                finalStr = hourStr + ":" + padTwoDigits(mins);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return finalStr;
    }

    /**
     * Same output shape as formatMinutes but from seconds, dropping leftover seconds. 3725 is 1 h
     * 2 min 5 s and gives "1:02"; 59 gives "01" because zero minutes become 1.
     */
    public static String formatSeconds(long seconds) {

        String finalStr = "1";
        try {


            // Values beyond the int range wrap on this cast before any division.
            int totalSec = (int) seconds;

            int hour = (totalSec / 3600);
            int mins = ((totalSec - (hour * 3600)) / 60);
            String hourStr = "";

            if (hour > 0) {
                hourStr = hour + "";

            }


            if (mins <= 0) {
                mins = 1;
            }

            if (hourStr.equalsIgnoreCase("")) {
                finalStr = padTwoDigits(mins);

            } else {
                finalStr = hourStr + ":" + padTwoDigits(mins);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return finalStr;
    }

    /**
     * Returns end_date as today and start_date one week, month or year earlier for "week", "month"
     * or "year", matched ignoring case, both as yyyy-MM-dd. Any other option leaves both equal to
     * today, and a null option throws. A month step clamps the day, so going back from the 31st
     * lands on the previous month's last day.
     */
    public static HashMap<String, String> getDateRange(String option) {
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                                                     Locale.ENGLISH);
        String endDate = dateFormat.format(calendar.getTime());

        if (option.equalsIgnoreCase("week")) {
            // Steps back seven days, crossing month and year boundaries like any Calendar.add.
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
        } else if (option.equalsIgnoreCase("month")) {
            calendar.add(Calendar.MONTH, -1);
        } else if (option.equalsIgnoreCase("year")) {
            calendar.add(Calendar.YEAR, -1);
        }
        String startDate = dateFormat.format(calendar.getTime());

        Logger.error("Start Date = " + endDate);
        Logger.error("End Date   = " + startDate);

        HashMap<String, String> dates = new HashMap<>();

        dates.put("end_date", String.valueOf(endDate));
        dates.put("start_date", String.valueOf(startDate));


        return dates;

    }

    /**
     * Parses the selected-language JSON from KeyChainManager into a Language and returns its short
     * code; any failure, such as missing or malformed JSON, is logged and "en" is returned.
     */
    public static String getPreferredLanguage(Context context) {
        String languageShort = "en";
        try {
            Language language = new Language(new JSONObject(KeyChainManager.getSelectedLanguage(context)));
            languageShort = language.getLanguageShort();
        } catch (Exception e) {
            Logger.error("Exception In getPreferredLanguage " + e.getMessage());
        }
        return languageShort;
    }

    /**
     * Appends "?lang=" with the code, then "&noheader=true", to the support_url string resource,
     * so a base without a query becomes base?lang=en&noheader=true.
     */
    public static String getSupportUrl(Context context) {
        String url = context.getString(AppResources.support_url);
        try {
            url += "?lang=" + getPreferredLanguage(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "&noheader=true";

        return url;
    }


    /**
     * Shows an indeterminate ProgressDialog and returns it; the caller keeps the reference and is
     * the one to dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context,
                                                    String title,
                                                    String MSG) {
        return ProgressDialog.show(context, title, MSG, true);
    }


    /**
     * Builds the terms link the same way as getSupportUrl, from the terms_url resource.
     */
    public static String getTermsUrl(Context context) {
        String url = context.getString(AppResources.terms_url);
        try {
            url += "?lang=" + getPreferredLanguage(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "&noheader=true";

        return url;
    }


    /**
     * Returns the Monday of the current week and the day six days later as start_date and
     * end_date. Which Monday is chosen depends on the locale's first day of week: where the week
     * starts on Sunday, a call on Sunday gets the following Monday, so the range starts after
     * today.
     */
    public static HashMap<String, String> getCurrentWeekRange() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        Logger.error("calendar.getFirstDayOfWeek()  " + calendar.getFirstDayOfWeek());

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String startDate = dateFormat.format(calendar.getTime());
        String endDate = "";


        // Monday plus 6 days is Sunday, so the two ends span seven inclusive days.
        calendar.add(Calendar.DATE, 6);
        endDate = dateFormat.format(calendar.getTime());


        Logger.error("Start Date = " + startDate);
        Logger.error("End Date   = " + endDate);

        HashMap<String, String> dates = new HashMap<>();

        dates.put("start_date", String.valueOf(startDate));
        dates.put("end_date", String.valueOf(endDate));

        return dates;

    }


    /**
     * Subtracts one day from now in the default zone; Calendar rolls months and years, so on the
     * first of a month this gives the previous month's last day.
     */
    public static String getYesterdayDate() {
        String yesterdayDate;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                                                     Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        yesterdayDate = dateFormat.format(calendar.getTime());
        return yesterdayDate;
    }

    /**
     * Asks InputMethodManager to hide the soft keyboard for a window token; any exception, such as
     * one from a null activity, is logged and ignored.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct
            // window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we
            // can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 " At hideKeyboard(...) of Utils");
        }
    }

    /**
     * Returns true only when an active network is connected or connecting. Otherwise, with
     * showAlert set, it shows the non-cancelable custom alert titled no_internet_connection, which
     * needs the context to be an Activity. A failed cast or a missing service is logged, and the
     * result stays false.
     */
    public static boolean isNetworkConnected(Context context,
                                              boolean showAlert) {
        boolean isNetworkOn = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(
                            Activity.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which leads to the else
            // branch.
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isNetworkOn = true;
            } else {
                if (showAlert) {
                    showCustomAlert((Activity) context,
                                    context.getString(AppResources.no_internet_connection),
                                    "",
                                    false);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At isNetworkConnected(...) of Utils");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage() +
                                 "At isNetworkConnected(...) of Utils");

        }
        return isNetworkOn;
    }

    /**
     * Reads the selected language through LanguageManager, falling back to "en" on any error. It
     * then makes that the process-wide default Locale and applies it to this context's Resources.
     * Later string lookups through these resources use it, and so do the date formats here that
     * take no explicit locale.
     */
    public static void setAppLanguage(Context context) {
        String lang = "en";
        try {
            LanguageManager manager = new LanguageManager(context);
            lang = manager.getSelectedLanguage()
                          .getLanguageShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // change language according to setting
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources()
               .updateConfiguration(config,
                                    context.getResources()
                                           .getDisplayMetrics());
    }

}
