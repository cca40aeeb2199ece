// Stand-in for the Twitter Kit sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.twitter.sdk.android.core;

/** Holds the configuration handed to initialize(); nothing is contacted. */
public final class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        if (twitterConfig == null) throw new IllegalArgumentException("TwitterConfig must not be null");
        config = twitterConfig;
        twitterConfig.log(android.util.Log.DEBUG, "Twitter", "initialized (stand-in, no network)");
    }

    static TwitterConfig config() {
        return config;
    }
}
