/*
 * Assembles full API URLs and starts request runnables on new threads. A URL is the scheme and
 * host from ApiConfig, then the fixed /api/v1/ prefix plus a path string resource, then one path
 * segment per query entry. A runnable is started only after the network check, which may show an
 * alert.
 */
package app.network.request;

import android.content.Context;

import app.data.json.JsonUtils;
import app.logging.Logger;
import app.network.config.ApiConfig;
import app.ui.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class ApiServiceUtils {

    // Appends every key followed by its URL-encoded value as a path segment
    private static String addQueryToUrl(String url, JSONObject queryParams) {
        if (queryParams != null && queryParams.length() > 0) {
            Iterator<String> keys = queryParams.keys();
            String query;
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Key and encoded value are joined with no separator, so {"id": "a b"} appends
                    // "/ida+b", because URLEncoder turns spaces into "+".
                    query = key + URLEncoder.encode(JsonUtils.getString(queryParams, key, ""), "UTF-8");
                    url += "/" + query;
                } catch (UnsupportedEncodingException e) {
                    Logger.error("zhr_api", e.getMessage() + " At addQueryToUrl(...) of ApiServiceUtils");
                    e.printStackTrace();
                }
			}
		}
		return url;
	}

    public static boolean executeInBackground(Context context, Runnable runnable) {
        return executeIfConnected(context, runnable, true);
    }

    /**
     * Get a background thread for the runnable and run only if network is connected.
     *
     * @return success status
     */
    public static boolean executeIfConnected(Context context, Runnable runnable, boolean showAlert) {
        boolean status = false;
        // If there is no connection, nothing runs and false is returned.
        if (Utils.isNetworkConnected(context, showAlert)) {
            // The thread is named after the runnable's class; true means the thread was started,
            // not that the request succeeded.
            Thread thread = new Thread(runnable);
            thread.setName(runnable.getClass().getName());
            thread.start();
            status = true;
        }

        return status;
    }

    private static String getApiPath(Context context, int pathRes) {
        return ("/api/v1/") + context.getString(pathRes);
    }

    private static String getBaseUrl(Context context) {
        return ApiConfig.getScheme() + "://" + ApiConfig.getHost(context);
    }

    private static String buildUrlWithQuery(Context context, int pathRes, JSONObject queryParams) {
        String url = getBaseUrl(context) + getApiPath(context, pathRes);
        url = addQueryToUrl(url, queryParams);
        return url;
    }

    static String buildUrl(Context context, int pathRes, JSONObject queryParams) {
        return buildUrlWithQuery(context, pathRes, queryParams);
    }
}
