// Stand-in for the Twitter Kit sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

import java.util.function.Supplier;

/** Answers verifyCredentials with the account of the active session; the answer arrives on the main thread. */
public class AccountService {
    private final Supplier<User> activeUser;

    public AccountService(Supplier<User> activeUser) {
        this.activeUser = activeUser;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        final boolean withEmail = Boolean.TRUE.equals(includeEmail);
        return callback -> {
            final User u = activeUser.get();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (u == null) {
                    callback.failure(new TwitterException("No active session: sign in first"));
                } else {
                    callback.success(new Result<>(new User(u.id, u.name, u.screenName, withEmail ? u.email : null, u.verified)));
                }
            });
        };
    }

    /** A request that runs when enqueued. */
    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}
