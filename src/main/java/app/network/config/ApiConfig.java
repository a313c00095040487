/*
 * Builds the scheme and host parts of API URLs: the scheme follows the app-wide debug flag, and
 * the host is read from a string resource chosen by the running app's package name.
 */
package app.network.config;

import android.content.Context;

import app.AppConfig;
import app.AppResources;

public class ApiConfig {

    public enum Protocol {http, https}

    /**
     * @return the scheme used for API URLs
     */
    public static String getScheme() {
        return AppConfig.debugEnabled ? Protocol.http.toString() : Protocol.https.toString();
    }

    public static String getHost(Context context) {
        return getHostFor(context, true);
    }

    private static String getHostFor(Context context, boolean considerPref) {
        return getPackageHost(context);
    }

    private static String getPackageHost(Context context) {
        String hostName;
        String packageName = context.getPackageName();
        // Package names are compared ignoring case; a package matching none of the listed names
        // gets an empty host, so the base URL becomes just the scheme followed by "://".
        if (packageName.equalsIgnoreCase("com.seldatix.driver")) {
            hostName = context.getString(AppResources.driverHostRes);
        } else if (packageName.equalsIgnoreCase("com.seldatix.customer") || packageName.equalsIgnoreCase("com.seldatix.vendor")) {
            hostName = context.getString(AppResources.customerHostRes);
        } else if (packageName.equalsIgnoreCase("com.seldatix.kiosk")) {
            hostName = context.getString(AppResources.kioskHostRes);
        } else {
            hostName = "";
        }
        return hostName;
    }
}
