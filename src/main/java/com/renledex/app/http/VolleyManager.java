/*
 * Sends every request through one lazily created Volley queue. It adds the login token as a
 * header, parses the body as JSON and hands the result to the calling activity. On success or
 * failure it first closes the activity's progress dialog. It then calls handleDataBySelf with the
 * meta object, the full body and the url, or handleErrorBySelf with a message and the url. The url
 * lets a screen with several requests tell the replies apart. A null activity still sends the
 * request, but its result is dropped.
 */
package com.renledex.app.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.renledex.app.R;
import com.renledex.app.activity.BaseActivity;
import com.renledex.app.base.BaseApplication;
import com.renledex.app.mode.MetaMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every request of the app and hands the reply, with the url it was given, to the screen.
 */
public class VolleyManager {

    /**
     * Created on the first getInstance, which must come after BaseApplication.onCreate because the
     * queue is built from the application context.
     */
    private static VolleyManager instance;

    private final RequestQueue requestQueue;

    private VolleyManager() {
        requestQueue = Volley.newRequestQueue(BaseApplication.getInstance());
    }

    /**
     * synchronized so two threads cannot each create a queue.
     */
    public static synchronized VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public void getNetWorkData(int method, final String url, final Map<String, String> params, final BaseActivity activity) {
        Request<JSONObject> request = new Request<JSONObject>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activity != null) {
                    activity.stopProgressDialog();
                    // Volley errors such as a timeout may carry no message; the app's
                    // internet_error string is used then.
                    String message = error.getMessage() != null ? error.getMessage() : activity.getString(R.string.internet_error);
                    activity.handleErrorBySelf(message, url);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // May be null; Volley then sends no form body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Read on every request, so a login or logout applies from the next call.
                String token = BaseApplication.getInstance().getToken();
                if (token != null) {
                    headers.put("token", token);
                }
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is always decoded as UTF-8, whatever the charset header says. An
                    // empty body or one that is not a JSON object becomes a ParseError and goes to
                    // the error listener.
                    JSONObject body = new JSONObject(new String(response.data, "UTF-8"));
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject body) {
                if (activity != null) {
                    activity.stopProgressDialog();
                    // The whole body is passed along with meta, so screens read their data fields
                    // from it.
                    activity.handleDataBySelf(new MetaMode(body.optJSONObject("meta")), body, url);
                }
            }
        };
        // Caching is off so every call reaches the server.
        request.setShouldCache(false);
        // 10000 ms timeout, 0 retries, backoff multiplier 1: a request that times out is reported
        // once and never sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(request);
    }
}
