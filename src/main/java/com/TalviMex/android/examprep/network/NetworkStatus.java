package com.TalviMex.android.examprep.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a connected network, from the ConnectivityManager's active
 * network. One shared instance; each getInstance call points it at the given context's
 * application context.
 */
public class NetworkStatus {

    private static NetworkStatus instance;
    private Context context;

    private NetworkStatus(Context context) {
        this.context = context;
    }

    public static synchronized NetworkStatus getInstance(Context ctx) {
        Context app = ctx == null ? null : ctx.getApplicationContext();
        if (app == null) app = ctx;
        if (instance == null) {
            instance = new NetworkStatus(app);
        } else if (app != null) {
            instance.context = app;
        }
        return instance;
    }

    /**
     * True when the active network is connected (or connecting to a usable state).
     */
    public boolean isConnectedToInternet() {
        return isConnected(context);
    }

    /**
     * Same check as isConnectedToInternet, made through the given context.
     */
    public boolean isOnline(Context ctx) {
        return isConnected(ctx != null ? ctx : context);
    }

    @SuppressWarnings("deprecation")
    private static boolean isConnected(Context ctx) {
        if (ctx == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Missing ACCESS_NETWORK_STATE or a platform failure counts as offline.
            return false;
        }
    }
}
