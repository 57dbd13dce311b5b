/*
 * Wraps one shared AsyncHttpClient that POSTs form parameters to the web service endpoints and
 * delivers JSON object replies to a single registered listener. Callers take the instance from
 * getInstance, call init with a context and listener, then issue requests; each request builds its
 * response handler from the context and listener set at that moment. Only a JSON object on success
 * reaches onSuccessResponse, and every other outcome shows an error toast and calls
 * onFailResponse. checkNetworkAvailable is a separate connectivity check that also shows a toast
 * when offline.
 */
package calvofen.music.kimhjae.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import calvofen.music.kimhjae.R;
import calvofen.music.kimhjae.common.GlobalValues;
import calvofen.music.kimhjae.common.PrefHelper;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {
    private static final String TAG = "HttpRequestHelper";
    /**
     * Three minutes in milliseconds: 1000 * 60 * 3 = 180000.
     */
    private static final int MAX_TIMEOUT = 1000 * 60 * 3;

    /**
     * Created lazily on the first getInstance call and kept for the life of the process, so the
     * client, context and listener are shared by every caller.
     */
    private static HttpRequestHelper m_singleton = null;
    private AsyncHttpClient m_asyncHttpClient = new AsyncHttpClient();

    private Context m_context = null;
    /**
     * Overwritten by each request method, so it only refers to the most recent request.
     */
    private RequestHandle m_requestHandle = null;
    private OnParseResponseListener m_parseResponseListener = null;

    public static HttpRequestHelper getInstance() {
        if (m_singleton == null)
            m_singleton = new HttpRequestHelper();
        return m_singleton;
    }

    /**
     * Must run before any request, because handlers capture m_context and m_parseResponseListener
     * when they are built and both start as null. Calling init again replaces the listener for
     * later requests only.
     */
    public void init(Context context, OnParseResponseListener responseListener) {
        m_context = context;
        m_parseResponseListener = responseListener;

        setHttpClientProperty();
        setNeedFileTransfer(false);
    }

    public void setNeedFileTransfer(boolean isNeedFileTransfer) {
        if (isNeedFileTransfer)
            m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
        else
            m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
    }

    /**
     * A null handle is ignored; passing true lets cancel interrupt a request that is already
     * running.
     */
    public void cancelHttpRequest(RequestHandle cancelHandle) {
        if (cancelHandle != null) {
            cancelHandle.cancel(true);
        }
    }
    // set Async http property
    private void setHttpClientProperty() {
        // Allows up to 10 concurrent connections on the shared client.
        m_asyncHttpClient.setMaxConnections(10);
        // Allows up to 5 retries per request, with MAX_TIMEOUT given as the retry timeout.
        m_asyncHttpClient.setMaxRetriesAndTimeout(5, MAX_TIMEOUT);
        // Lets the underlying Apache client follow redirects that loop back to an already visited
        // URL instead of failing.
        m_asyncHttpClient.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
    }

    // app package, push registration
    public void registerDevice(String app_package) {
        // The push token is read from stored preferences under GlobalValues.FCM_TOKEN and posted
        // together with the package name.
        String push_token = PrefHelper.getPrefValue(GlobalValues.FCM_TOKEN);
        RequestParams postParam = new RequestParams();
        postParam.put("app_package", app_package);
        postParam.put("push_token", push_token);
        // Replies arrive asynchronously through the handler from getResponseHandler; the handle is
        // stored so it can be passed to cancelHttpRequest.
        m_requestHandle = m_asyncHttpClient.post("https://apps.example/api/WebService.php/registerDevice", postParam, getResponseHandler());
    }

    // get app infos
    public void getAppInfo(String app_package) {
        RequestParams postParam = new RequestParams();
        postParam.put("app_package", app_package);
        m_requestHandle = m_asyncHttpClient.post("https://apps.example/api/WebService.php/getAppInfo", postParam, getResponseHandler());
    }

    // get video infos by division type
    public void getVideoByDivision(String app_package, String f_division, int pageIndex) {
        RequestParams postParam = new RequestParams();
        postParam.put("app_package", app_package);
        postParam.put("division", f_division);
        postParam.put("page", pageIndex);
        m_requestHandle = m_asyncHttpClient.post("https://apps.example/api/WebService.php/getVideoByDivision", postParam, getResponseHandler());
    }

    // get video infos by rank
    public void getVideoByRank(String app_package) {
        RequestParams postParam = new RequestParams();
        postParam.put("app_package", app_package);
        m_requestHandle = m_asyncHttpClient.post("https://apps.example/api/WebService.php/getVideoByRank", postParam, getResponseHandler());
    }

    // get video infos by search key
    public void getYoutubeContent(String search_key, int pageIndex) {
        RequestParams postParam = new RequestParams();
        postParam.put("search_key", search_key);
        postParam.put("page", pageIndex);
        m_requestHandle = m_asyncHttpClient.post("https://apps.example/api/WebService.php/getYoutubeContent", postParam, getResponseHandler());
    }

    // define basic handler for async response event
    private ResponseHandlerInterface getResponseHandler() {
        // Copies are taken here so the handler keeps the context and listener that were current
        // when the request was sent, even if init is called again later.
        final Context context = m_context;
        final OnParseResponseListener parseResponseListener = m_parseResponseListener;

        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A JSONException thrown by the listener is caught here and shown as a
                    // parse-error toast; onFailResponse is not called in that case.
                    parseResponseListener.onSuccessResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), R.string.data_parse_error, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // A JSON array body, like the plain string body below, counts as a failure with a
                // null error object.
                onFailResponse(null);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                onFailResponse(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only a JSON object failure body is passed on; the other failure variants pass
                // null.
                onFailResponse(errorResponse);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailResponse(null);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onFailResponse(null);
            }

            // Shows the fetch-error toast, then notifies the listener.
            public void onFailResponse(JSONObject errorResponse) {
                Toast.makeText(context.getApplicationContext(), R.string.data_fetch_error, Toast.LENGTH_SHORT).show();
                parseResponseListener.onFailResponse(errorResponse);
            }
        };
    }

    // general check network status code
    public boolean checkNetworkAvailable(Context context) {
        // Returns true only for a connected Wi-Fi, mobile or WiMAX network; no active network, any
        // other type or an exception gives false plus a toast.
        boolean isAvailable = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    isAvailable = true;
                else if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                    isAvailable = true;
            }
        } catch (Exception e) {
            Log.d("HttpRequester", e.getMessage());
        }
        if(!isAvailable) {
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
        }
        return isAvailable;
    }

    // responseListener interface for parsing http response
    public interface OnParseResponseListener {
        /**
         * Exceptions thrown here become the parse-error toast in the response handler.
         */
        public abstract void onSuccessResponse(JSONObject data) throws JSONException;
        public abstract void onFailResponse(JSONObject data);
        public abstract boolean onError(int errorCode);
    }
}
