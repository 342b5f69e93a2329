/*
 * Sends asynchronous GET requests through one shared static AsyncHttpClient to a server root built
 * from a configurable base and the application's event code. Each public method picks a path
 * segment and optional query parameters, and results arrive through the caller's response handler.
 */
package pl.ixtano.event;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import pl.ixtano.event.current.ConfApplication;

public class ConfRestClient {
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static final String TAG = "ConfRestClient";

    public static void getAuthorize(String password, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The password is sent as a query parameter named "pass" on the "authorize" path.
        params.put("pass", password);
        get("authorize", params, responseHandler);
    }

    public static void getVersion(AsyncHttpResponseHandler responseHandler) {
        get("version", null, responseHandler);
    }

    public static void getFiles(AsyncHttpResponseHandler responseHandler) {
        get("files", null, responseHandler);
    }

    public static void getModuleOrData(String module, AsyncHttpResponseHandler responseHandler) {
        get(module, null, responseHandler);
    }

    /**
     * A null path makes the request go to the event root itself, which returns the event JSON.
     */
    public static void getEvent(AsyncHttpResponseHandler responseHandler) {
        get(null, null, responseHandler);
    }

    public static void setFCMToken(String token, String channel, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("channel", channel);
        get("push", params, responseHandler);
    }

    private static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        String absoluteUrl = getAbsoluteUrl(url);
        Log.i(TAG, "GET: " + absoluteUrl);
        client.get(absoluteUrl, params, responseHandler);
    }

    /**
     * The base can be overridden by the "conf.server" system property and is read on every call.
     * The root is the base, then "devapi/", then the event code. A path such as "version" becomes
     * the root plus "version/", while null or empty yields the bare root.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        String root = System.getProperty("conf.server", "https://conference.example/") + "devapi/" + ConfApplication.EVENT_CODE + "/";
        return (relativeUrl == null || relativeUrl.length() == 0) ? root : root + relativeUrl + "/";
    }
}
