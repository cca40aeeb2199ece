// Stand-in for the Twitter Kit sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.twitter.sdk.android.core;

public interface Logger {
    void log(int priority, String tag, String message);
}
