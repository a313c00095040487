package app.network.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.AppResources;
import com.mobile.app.core.auth.AccessToken;
import app.keychain.KeyChainManager;
import app.model.KeyChainException;
import app.ui.Utils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request against the REST API; the default headers are added to the given ones.
 */
public class ApiRequest extends BaseRequest implements Runnable {

    /**
     * The set of different kinds of HTTP requests that take place in the API request.
     */
    public enum HttpMethod {GET, POST, DELETE, MULTIPART, PUT}

    /**
     * Construct an API request and configure it using the given parameters.
     *
     * @param queryParams may be given from the url level which are passed on to dynamic REST API url
     * @param body        request body
     * @param headers     if null, the default headers will be used
     */
    public ApiRequest(final Context context, int pathId, JSONObject queryParams,
		JSONObject body, final HashMap<String, String> headers, final HttpMethod method) {
        super(context);

        // The URL built here is already absolute, which is why configure is told it is not
        // relative.
        String url = ApiServiceUtils.buildUrl(context, pathId, queryParams);
        configure(context, url, body, false, headers, true, method);
    }

    private HashMap<String, String> withDefaultHeaders(final Context context, final HashMap<String, String> headers) {
        // A map passed in by the caller is filled and kept as the request's headers, so the
        // caller's object is modified.
        final HashMap<String, String> defaultHeaders =
            (headers == null) ? new HashMap<String, String>() : headers;
        // Defaults are added last, so they replace any caller header with the same name.
        defaultHeaders.putAll(getDefaultHeaders(context));
        return defaultHeaders;
    }

    /**
     * Returns a HashMap containing, at least, one element - the Authorization header.
     */
    public static HashMap<String, String> getAuthHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
		// Every exception is caught, so the map always holds exactly one Authorization entry; only
		// a non-null token gives a Bearer value.
		try {
			AccessToken token = KeyChainManager.getAccessToken(context);
			headers.put("Authorization", (token.getToken() != null) ? "Bearer " + token.getToken() : "token.getToken() IS NULL");
		}catch(Exception e){
			e.printStackTrace();
			headers.put("Authorization", "StaticContext.getAccessToken(context) Sends the exception: "+e.getMessage());

		}
		return headers;
	
	}

    private static HashMap<String, String> getDefaultHeaders(final Context context) {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("accept-language", Utils.getPreferredLanguage(context));
        // ANDROID_ID gives a per-device identifier from the secure settings.
        headers.put("device-id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        headers.put("app-version", Utils.getAppVersionCode(context));
        headers.put("device", "android");
        headers.put("apikey", "YOUR_API_KEY");
        headers.put("devicemodel", Build.MODEL);
        // The SDK level is sent as its decimal string; for example, 33 becomes "33".
        headers.put("deviceosversion", Build.VERSION.SDK_INT + "");
        headers.put("devicename", Build.MANUFACTURER);
        
        return headers;
    }

    private void configure(final Context context, final String url, final JSONObject body, final boolean isUrlRelative, final HashMap<String, String> headers,
		boolean cacheEnabled, final HttpMethod method) {
        // The public constructor always passes true here.
        this.cacheEnabled = cacheEnabled;
        this.method = method;

            this.url = url;

        this.headers = withDefaultHeaders(context, headers);
        
        this.body = body;
    }

    @Override
    protected void onSuccess(Object data) {

    }

    @Override
    protected void onFailure(Exception e) {

    }

    @Override
    protected void onException(Exception e) {

    }

    @Override
    protected void onHttpError( int code, int subCode, String extraMsg) {

    }

    @Override
    protected boolean handleResponse( final String rawResponse, final JSONObject json) {
        return false;
    }

    @Override
    protected boolean handleStream( InputStream in) {
        return false;
    }


    @Override
    public void run() {

        // A null URL is reported through onFailure instead of sending a request.
        if (this.url == null) {
            onFailure(new KeyChainException(context.getResources().getString(AppResources.errorNoUrl)));
		} else {
			execute(this.url, method, headers, body);
			
		}
    }

}
