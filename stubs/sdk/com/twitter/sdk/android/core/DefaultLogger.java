// Stand-in for the Twitter Kit sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.twitter.sdk.android.core;

/** Writes to android.util.Log the messages at or above the given android.util.Log priority. */
public class DefaultLogger implements Logger {
    private final int minPriority;

    public DefaultLogger(int minPriority) {
        this.minPriority = minPriority;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (priority >= minPriority) android.util.Log.println(priority, tag, message);
    }
}
