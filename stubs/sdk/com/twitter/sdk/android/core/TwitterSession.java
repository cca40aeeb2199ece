// Stand-in for the Twitter Kit sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

/** A completed sign-in: the account that the sign-in result named. */
public class TwitterSession {
    final User user;

    public TwitterSession(User user) {
        if (user == null) throw new IllegalArgumentException("user must not be null");
        this.user = user;
    }

    public long getUserId() {
        return user.id;
    }

    public String getUserName() {
        return user.screenName;
    }
}
