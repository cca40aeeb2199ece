/*
 * Queues one Volley StringRequest and reports the response, or a failure, to an OnWebServiceResult
 * listener. The constructor adds fixed app fields, the version, the device id and the stored user
 * id to the caller's parameter map. doInBackground only builds the request and adds it to the
 * shared queue from TCY.getmInstance(); the callbacks run later, when Volley delivers. On error
 * the listener is called twice: first with "problem", then with a JSON string carrying success 0
 * and a message. The static helpers derive cache keys by appending parameters to the URL and read
 * entries from that queue's cache.
 */
package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallAddrVolley extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "CallAddr Volley";

    /**
     * Starts empty. It then holds the response text, or "problem" followed by the JSON error
     * string.
     */
    String result = "";
    OnWebServiceResult resultListener;
    int method;
    CommonUtilities.SERVICE_TYPE Servicetype;
    Context context;

    /**
     * This is the caller's own map, not a copy, so the caller sees the added keys after
     * construction.
     */
    Map<String, String> paramss;
    String version, device_id, url;
    private final String tag_json_obj = "jobj_req";


    /**
     * Needs a non-null, mutable params map; put on an unmodifiable map throws
     * UnsupportedOperationException.
     */
    public CallAddrVolley(Context cnt, Map<String, String> params, int _method, String _url, CommonUtilities.SERVICE_TYPE _Servicetype, OnWebServiceResult _resultListener) {

        context = cnt;
        paramss = params;
        try {
            // Concatenating with "" turns a null lookup result into the text "null". Empty strings
            // are used only when a lookup throws.
            version = "" + CommonUtilities.getAppVersion(context);
            device_id = "" + CommonUtilities.deviceID(context);
        } catch (Exception e) {
            version = "";
            device_id = "";
        }

        paramss.put("version", version);
        paramss.put("device_id", device_id);
        paramss.put("app_flag", "0");
        paramss.put("platform", "android");
        paramss.put("app", "TCY");
        paramss.put("domain_type", "0");
        // Both user_idd and beta_idd carry the same stored user_id value.
        paramss.put("user_idd", SharedPrefManager.getPrefVal(cnt, "user_id"));
        paramss.put("beta_idd", SharedPrefManager.getPrefVal(cnt, "user_id"));
        // Clears the shared tokens before each request; CallAddrfor_Token builds TCY.token from
        // TCY.token2.
        TCY.token2 = "";
        TCY.token = "";
        url = _url;
        resultListener = _resultListener;
        Servicetype = _Servicetype;
        method = _method;
        CommonUtilities._Log(CommonUtilities.logs.e, "size", "size= " + _url + "  <><><><><>  " + paramss);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        //disabling volley cache

        final StringRequest request = new StringRequest(method, url, new
                Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        result = response;
                        CommonUtilities._Log(CommonUtilities.logs.e, TAG, result);

                        // A response that equals "problem" or is empty, ignoring case, is not
                        // passed on. Listener exceptions are caught so they do not escape into
                        // Volley's delivery.
                        if (!result.equalsIgnoreCase("problem") && !result.equalsIgnoreCase("")) {
                            try {
                                resultListener.getWebResponse(response, Servicetype);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout after retries or an HTTP error status,
                // clears token2.
                TCY.token2 = "";
                try {
                    CommonUtilities._Log(CommonUtilities.logs.e, "volleyLog", "here" + error);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "volleyLog", "here Exception " + e);
                }

                Intent broadcast_intent = new Intent();
                // The action string is the message text itself, so receivers must register for
                // exactly this string.
                broadcast_intent.setAction("Please check your internet connection.");
                context.sendBroadcast(broadcast_intent);
                result = "problem";
                try {
                    CommonUtilities._Log(CommonUtilities.logs.e, "volleyLog ", result);
                    resultListener.getWebResponse(result, Servicetype);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener has already received "problem"; this second call gives it a JSON
                // body it can parse.
                JSONObject jj = new JSONObject();
                try {
                    jj.put("success", 0);
                    jj.put("message", "Please check your internet connection.");
                    result = jj.toString();
                    resultListener.getWebResponse(result,Servicetype);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns a new map, so Accept is the only header this request adds.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "Url= " + url + paramss.toString());
                return paramss;
            }

            //changes to support cache

            @Override
            public String getCacheKey() {
                // Makes requests to the same URL with different parameters produce different cache
                // keys.
                return generateCacheKeyWithParam(super.getCacheKey(), paramss);
            }

            @Override
            public void setCacheEntry(Cache.Entry entry) {
                super.setCacheEntry(entry);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                return super.parseNetworkResponse(response);
            }
        };
        // Allows 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses from this class are not written to the queue's cache.
        request.setShouldCache(false);
        TCY.getmInstance().addToRequestQueue(request, tag_json_obj);
        return null;
    }

    /**
     * Appends each key=value pair with no separators, in the map's iteration order. Example: "u"
     * with a=1 then b=2 gives "ua=1b=2". Two maps with the same entries but a different iteration
     * order produce different keys.
     */
    public static String generateCacheKeyWithParam(String url, Map<String, String> params) {
        for (Map.Entry<String, String> val : params.entrySet()) {
            url += val.getKey() + '=' + val.getValue();
        }
        return url;
    }

    /**
     * Builds the key the same way getCacheKey does and returns "" when no entry exists. Otherwise
     * it returns the entry's bytes decoded as UTF-8.
     */
    public static String getCachedData(String url, Map<String, String> params) {
        String data = "";
        Cache cache = TCY.getmInstance().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(generateCacheKeyWithParam(url, params));
        if (entry != null) {
            CommonUtilities._Log(CommonUtilities.logs.e, "entry", "not null");
            data = new String(entry.data, StandardCharsets.UTF_8);
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "getCachedData", "data=" + data);
        return data;
    }
}
