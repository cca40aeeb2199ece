package com.TalviMex.android.examprep;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.facebook.FacebookSdk;

/**
 * The application class. It keeps the running instance for static access, the request tokens the
 * network classes share, and one Volley request queue created on first use.
 */
public class TCY extends Application {

    public static final String TAG = TCY.class.getSimpleName();

    /**
     * Header token sent by CallAddrfor_Token; recomputed from token2 before each such request.
     */
    public static String token = "";
    /**
     * Token source kept between requests; the network classes clear it after a failure.
     */
    public static String token2 = "";

    private static TCY mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // the login screen's Facebook button and trackers need the SDK ready
        FacebookSdk.sdkInitialize(this);
    }

    public static synchronized TCY getmInstance() {
        return mInstance;
    }

    /**
     * Records that a screen was shown. Only logged: the app has no analytics back end.
     */
    public void trackScreenView(String screenName) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ScreenView", "screen= " + screenName);
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Tags the request (TAG when tag is empty) and adds it to the queue.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
