/*
 * Subclasses implement the abstract hooks and call execute, which opens the connection, writes any
 * body, reads the whole reply as text, then takes either the success path or the error path. The
 * exchange is synchronous, so Android requires it to run off the main thread.
 */
package app.network.request;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one JSON request over HttpURLConnection on the calling thread and routes the reply:
 * an I/O failure to onFailure; a non-2xx status, a reply that is not JSON, or one whose "error" is set to onHttpError,
 * then onException with the server's message; any other reply to handleResponse.
 */
public abstract class BaseRequest {

    protected Context context;
    protected boolean cacheEnabled;
    protected ApiRequest.HttpMethod method;
    protected String url;
    protected HashMap<String, String> headers;
    protected JSONObject body;

    public BaseRequest(Context context) {
        this.context = context;
    }

    protected abstract void onSuccess(Object data);

    protected abstract void onFailure(Exception e);

    protected abstract void onException(Exception e);

    protected abstract void onHttpError(int code, int subCode, String extraMsg);

    protected abstract boolean handleResponse(String rawResponse, JSONObject json);

    protected abstract boolean handleStream(InputStream in);

    /**
     * Headers must be non-null. They are set before the body is written, and the Content-Type set
     * for a body replaces any Content-Type given in headers.
     */
    protected void execute(String url, ApiRequest.HttpMethod method, HashMap<String, String> headers, JSONObject body) {
        String raw;
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setUseCaches(cacheEnabled);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A GET never sends a body, even when one is given, because HttpURLConnection turns a
            // GET with output into a POST.
            if (body != null && method != ApiRequest.HttpMethod.GET) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // For statuses of 400 and above the body is in the error stream. That stream may be
            // null, which is read as an empty reply.
            InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
            raw = (in == null) ? "" : read(in);
            connection.disconnect();
        } catch (IOException e) {
            onFailure(e);
            return;
        }

        JSONObject json;
        try {
            // A reply that is not a JSON object, an empty one included, leaves json null and so
            // takes the error path.
            json = new JSONObject(raw);
        } catch (JSONException e) {
            json = null;
        }
        // isNull is true both when error is absent and when it is JSON null, so {"error": null}
        // still counts as success.
        if (code >= 200 && code < 300 && json != null && json.isNull("error")) {
            handleResponse(raw, json);
            return;
        }
        String message = raw;
        if (json != null) {
            // A string error wins; otherwise message, else the raw text. A 409 with
            // {"error":"Booking closed"} reports Booking closed, and {"error":true,"message":"Try
            // later"} reports Try later.
            message = (json.opt("error") instanceof String) ? json.optString("error") : json.optString("message", raw);
        }
        // An empty 500 reply fails JSON parsing and leaves message empty, so it becomes HTTP 500.
        if (message.isEmpty()) {
            message = "HTTP " + code;
        }
        // Both hooks fire for each error: onHttpError first with subCode 0, then onException with
        // the same text.
        onHttpError(code, 0, message);
        onException(new Exception(message));
    }

    /**
     * Collects all bytes first and decodes once, so a UTF-8 character split across two 8 KB reads
     * still decodes whole. The stream is closed here.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
